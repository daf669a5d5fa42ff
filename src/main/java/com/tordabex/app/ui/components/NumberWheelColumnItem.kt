/*
 * Draws one row of a number wheel. It looks up the value at the given index, formats it with the
 * supplied format function, and compares the index with centeredIndex on the shared list state.
 * The distance from that center picks the style. The centered row is bold headline text in the
 * primary color, its immediate neighbours use the secondary color, and rows further out are muted
 * at 55% alpha. Each row is a full-width box exactly itemHeight tall.
 */
package com.tordabex.app.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp

import com.tordabex.app.ui.theme.AppColors

internal class NumberWheelColumnItem(
    private val values: List<Int>,
    private val listState: LazyListState,
    private val itemHeight: Dp,
    private val format: (Int) -> String
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // values[index] throws IndexOutOfBoundsException for an index outside values.
        val value = values[index]
        val centerIndex = centeredIndex(listState)
        // Example: index 5 with center 3 gives distance 2, which falls through to the muted
        // branch.
        val distance = kotlin.math.abs(index - centerIndex)
        val selected = index == centerIndex
        val text = format(value)
        val style = if (selected) {
            MaterialTheme.typography.headlineSmall
        } else {
            MaterialTheme.typography.titleMedium
        }
        val weight = if (selected) FontWeight.Bold else FontWeight.Normal
        // Fade items out the further they are from the centered row
        val color = when {
            selected -> AppColors.textPrimary
            distance == 1 -> AppColors.textSecondary
            else -> AppColors.muted.copy(alpha = 0.55f)
        }
        // Every row takes the full width and exactly itemHeight, so rows line up at one uniform
        // height.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(itemHeight),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = text,
                color = color,
                fontWeight = weight,
                style = style
            )
        }
    }
}
