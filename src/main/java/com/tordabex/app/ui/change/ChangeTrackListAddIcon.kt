/*
 * Draws the Material add icon tinted with the given accent colour, with a fixed Chinese content
 * description for accessibility services.
 */
package com.tordabex.app.ui.change

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class ChangeTrackListAddIcon(private val accent: Color) {
    @Composable
    public operator fun invoke() {
        Icon(imageVector = Icons.Default.Add, contentDescription = "添加记录", tint = accent)
    }
}
