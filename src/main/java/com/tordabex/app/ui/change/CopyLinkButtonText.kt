/*
 * Composable row-scoped label that draws a fixed copy-link text in the given accent color; the
 * RowScope argument is not used.
 */
package com.tordabex.app.ui.change

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class CopyLinkButtonText(
    private val accent: Color,
) {
    @Composable operator fun invoke(rowScope: RowScope) {
        Text("复制链接", color = accent)
    }
}
