/*
 * Renders the access-toggle label for a share history row, choosing its text by busy state first,
 * then closed state.
 */
package com.tordabex.app.ui.change

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun RowScope.ShareHistoryAccessLabel(busy: Boolean, closed: Boolean, accent: Color) {
    // Busy wins, so a closed item being processed still shows the processing text.
    val text = when {
        busy -> "处理中…"
        closed -> "恢复访问"
        else -> "关闭访问"
    }
    // Color follows closed alone, ignoring busy.
    val color = if (closed) accent else MaterialTheme.colorScheme.error
    Text(
        text = text,
        color = color,
        style = MaterialTheme.typography.labelMedium
    )
}
