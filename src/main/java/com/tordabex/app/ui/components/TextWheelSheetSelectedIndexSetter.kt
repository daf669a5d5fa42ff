/*
 * Turns a MutableIntState into an (Int) -> Unit callback that stores each index it receives,
 * without any range check.
 */
package com.tordabex.app.ui.components

import androidx.compose.runtime.MutableIntState

internal class TextWheelSheetSelectedIndexSetter(private val selectedIndexState: MutableIntState) :
        Function1<Int, Unit> {
        override fun invoke(index: Int) {
                selectedIndexState.intValue = index
        }
}
