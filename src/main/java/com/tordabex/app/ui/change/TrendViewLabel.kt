/*
 * Draws a trend view caption with the same padding, centering, one-line ellipsis and selected
 * styling as the field label, but takes its text as a plain string.
 */
package com.tordabex.app.ui.change

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.tordabex.app.ui.theme.AppColors

/** Etiqueta de consulta Tendencia (tono acento y negrita cuando está seleccionada). */
@Composable
internal fun TrendViewLabel(
    selected: Boolean,
    accent: Color,
    label: String
) {
    // Selected text takes the accent passed in, so the caller picks the highlight hue; unselected
    // text uses the theme's primary text color.
    Text(
        label,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 6.dp, vertical = 10.dp),
        color = if (selected) accent else AppColors.textPrimary,
        fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
        textAlign = TextAlign.Center,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
}
