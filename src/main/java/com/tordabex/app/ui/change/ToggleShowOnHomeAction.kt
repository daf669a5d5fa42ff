/*
 * Callback that flips sheetShowOnHome from its current value, so two calls restore the original.
 */
package com.tordabex.app.ui.change

import androidx.compose.runtime.MutableState

private class ToggleShowOnHomeAction(
    private val sheetShowOnHome: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        sheetShowOnHome.value = !sheetShowOnHome.value
    }
}
