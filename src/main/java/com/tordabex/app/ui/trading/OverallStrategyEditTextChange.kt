/*
 * Writes each new text value straight into the held MutableState, with no trimming or checks.
 */
package com.tordabex.app.ui.trading

import androidx.compose.runtime.MutableState

internal class OverallStrategyEditTextChange(
    private val text: MutableState<String>,
) {
    operator fun invoke(it: String) {
        text.value = it
    }
}
