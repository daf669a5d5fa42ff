/*
 * Renders the fixed share-poster label in the caller's accent color using the medium label
 * typography.
 */
package com.tordabex.app.ui.change

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun RowScope.ShareHistoryPosterLabel(accent: Color) {
    // Only the color varies between calls.
    Text(
        text = "分享海报",
        color = accent,
        style = MaterialTheme.typography.labelMedium
    )
}
