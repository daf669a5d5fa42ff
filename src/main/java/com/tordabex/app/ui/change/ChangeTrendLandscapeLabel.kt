/*
 * Draws the fixed text "横屏" in the accent color; invoke takes a RowScope argument but never reads
 * it.
 */
package com.tordabex.app.ui.change

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class ChangeTrendLandscapeLabel(
    private val accent: Color,
) {

    @Composable
    operator fun invoke(scope: RowScope): Unit = Text(text = "横屏", color = accent)
}
