/*
 * Handles default-value edits: for the "number" type the text goes through
 * sanitizeChangeNumberInput first, other types store it as typed, and each edit clears any range
 * error.
 */
package com.tordabex.app.ui.change

import androidx.compose.runtime.MutableState

private class DefaultValueChangeListener(
    private val sheetType: MutableState<String>,
    private val sheetDefaultValue: MutableState<String>,
    private val rangeError: MutableState<String?>,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        sheetDefaultValue.value =
            when (sheetType.value) {
                "number" -> sanitizeChangeNumberInput(it)
                else -> it
            }
        rangeError.value = null
    }
}
