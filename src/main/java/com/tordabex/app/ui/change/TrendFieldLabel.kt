/*
 * Draws a trend field's name as a centered, single-line label, using the accent color and semibold
 * weight when selected, else the primary text color and medium weight.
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
import com.tordabex.app.data.model.ChangeItemDef
import com.tordabex.app.ui.theme.AppColors

/**
 * No click handler here; selection only changes styling.
 */
@Composable
internal fun TrendFieldLabel(
    item: ChangeItemDef,
    selected: Boolean,
    accent: Color
) {
    // Filling the width lets the centered text span its cell; long names end in an ellipsis.
    Text(
        item.name,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 6.dp, vertical = 10.dp),
        color = if (selected) accent else AppColors.textPrimary,
        fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
        textAlign = TextAlign.Center,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
}
