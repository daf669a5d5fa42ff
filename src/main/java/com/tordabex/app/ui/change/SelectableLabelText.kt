/*
 * Draws one option label, centred and full width. A selected option is shown in the accent colour
 * at SemiBold weight; any other option uses AppColors.textPrimary at Medium weight.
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
import androidx.compose.ui.unit.dp
import com.tordabex.app.ui.theme.AppColors

internal class SelectableLabelText(
    private val selected: Boolean,
    private val accent: Color,
    private val label: String
) {

    @Composable
    operator fun invoke() {
        // The 10dp vertical padding adds height to the label above and below the text line.
        Text(
            text = label,
            modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp),
            color = if (selected) accent else AppColors.textPrimary,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
            textAlign = TextAlign.Center
        )
    }
}
