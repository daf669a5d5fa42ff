/*
 * Text-change callback that copies each new name into sheetName unchanged.
 */
package com.tordabex.app.ui.change

import androidx.compose.runtime.MutableState

private class SheetNameChangeListener(
    private val sheetName: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        sheetName.value = it
    }
}
