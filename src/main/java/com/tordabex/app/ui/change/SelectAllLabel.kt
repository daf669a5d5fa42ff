/*
 * Draws the accent-colored select-all label as a RowScope extension, for use inside a button's row
 * content.
 */
package com.tordabex.app.ui.change

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class SelectAllLabel(
    private val accent: Color
) {
    @Composable
    fun androidx.compose.foundation.layout.RowScope.Content() {
        Text("\u5168\u9009", color = accent)
    }
}
