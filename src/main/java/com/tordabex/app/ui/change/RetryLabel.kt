/*
 * Draws the accent-colored retry label; the RowScope receiver lets HistorySection call it inside
 * HapticTextButton's content through with(RetryLabel(accent)).
 */
package com.tordabex.app.ui.change

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class RetryLabel(
    private val accent: Color
) {
    @Composable
    fun androidx.compose.foundation.layout.RowScope.Content() {
        Text("\u91cd\u8bd5", color = accent)
    }
}
