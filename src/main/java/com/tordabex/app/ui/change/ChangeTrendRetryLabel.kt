/*
 * Draws the fixed text "重试" in the accent color; invoke takes a RowScope argument that it never
 * reads.
 */
package com.tordabex.app.ui.change

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class ChangeTrendRetryLabel(
    private val accent: Color,
) {

    @Composable
    operator fun invoke(scope: RowScope): Unit = Text(text = "重试", color = accent)
}
