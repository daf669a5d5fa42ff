/*
 * A reusable callback that shows the trend report by setting its visibility flag to true.
 */
package com.tordabex.app.ui.change

import androidx.compose.runtime.MutableState

internal class ShowTrendReportAction(private val trendReportVisible: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        trendReportVisible.value = true
    }
}
