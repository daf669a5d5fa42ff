/*
 * Hides the trend report by setting its visibility state to false.
 */
package com.tordabex.app.ui.change

import androidx.compose.runtime.MutableState

internal class DismissTrendReport(
    private val trendReportVisible: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        trendReportVisible.value = false
    }
}
