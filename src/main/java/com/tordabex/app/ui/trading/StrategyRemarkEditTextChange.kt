/*
 * Writes each new remark value straight into the held MutableState, with no trimming or checks.
 */
package com.tordabex.app.ui.trading

import androidx.compose.runtime.MutableState

internal class StrategyRemarkEditTextChange(
    private val remark: MutableState<String>,
) {
    operator fun invoke(it: String) {
        remark.value = it
    }
}
