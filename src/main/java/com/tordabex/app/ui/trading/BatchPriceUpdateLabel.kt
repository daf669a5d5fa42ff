/*
 * Renders a text label for a batch price update control, with the wording fixed by a flag.
 */
package com.tordabex.app.ui.trading

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class BatchPriceUpdateLabel(
    private val updating: Boolean,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Only two fixed strings are possible, chosen by the updating value given at construction.
        Text(if (updating) "\u6b63\u5728\u66f4\u65b0\u2026" else "\u4e00\u952e\u66f4\u65b0\u6240\u6709\u4ef7\u683c")
    }
}
