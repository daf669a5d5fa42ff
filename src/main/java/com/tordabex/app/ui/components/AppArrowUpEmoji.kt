package com.tordabex.app.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/** The upward arrow used as "back" on pages drawn turned a quarter (the landscape trend chart). */
@Composable
fun AppArrowUpEmoji(modifier: Modifier = Modifier, color: Color) {
    Icon(Icons.Filled.ArrowUpward, contentDescription = "返回", modifier = modifier, tint = color)
}
