/*
 * Text-change callback that stores each new unit in sheetUnit with no filtering.
 */
package com.tordabex.app.ui.change

import androidx.compose.runtime.MutableState

private class SheetUnitChangeListener(
    private val sheetUnit: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        sheetUnit.value = it
    }
}
