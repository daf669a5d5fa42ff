/*
 * Draws one text row of a wheel picker as a lazy-list item, styling it by how far its index lies
 * from the value centeredIndex returns for the shared LazyListState. The matching row gets a
 * larger, bold style in the primary color. Rows one step away get the secondary color, and all
 * others a muted color at 55% alpha. Every row has the fixed itemHeight.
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

internal class TextWheelColumnItemContent(
        private val options: List<String>,
        private val listState: LazyListState,
        private val itemHeight: Dp
) {
        @Composable
        operator fun invoke(itemScope: LazyItemScope, index: Int) {
                // Indexing a List throws if index is outside options, so callers must pass only
                // valid option indices.
                val option = options[index]
                val center = centeredIndex(listState)
                // For example, with center 5, index 4 or 6 gives distance 1 and the secondary
                // color, while index 8 gives 3 and the muted color.
                val distance = kotlin.math.abs(index - center)
                val isCenter = index == center
                Box(
                        modifier = Modifier.fillMaxWidth().height(itemHeight),
                        contentAlignment = Alignment.Center
                ) {
                        Text(
                                option,
                                style =
                                        if (isCenter) MaterialTheme.typography.headlineSmall
                                        else MaterialTheme.typography.titleMedium,
                                color =
                                        when {
                                                isCenter -> AppColors.textPrimary
                                                distance == 1 -> AppColors.textSecondary
                                                else -> AppColors.muted.copy(alpha = 0.55f)
                                        },
                                fontWeight =
                                        if (isCenter) FontWeight.Bold else FontWeight.Normal
                        )
                }
        }
}
