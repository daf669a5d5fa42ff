/*
 * Draws one day-count option as text: days = 7 gives "7天", padded 10dp horizontally and 8dp
 * vertically.
 */
package com.tordabex.app.ui.change

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.tordabex.app.ui.theme.AppColors

internal class ChangeTrendDaysLabel(
    private val days: Int,
    private val selected: Boolean,
    private val accent: Color,
) : @Composable () -> Unit {

    /**
     * A selected option is drawn in the accent color; unselected ones use the primary text color.
     */
    @Composable
    override fun invoke(): Unit = Text(
        text = "${days}天",
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
        color = if (selected) accent else AppColors.textPrimary,
        style = MaterialTheme.typography.labelMedium,
    )
}
