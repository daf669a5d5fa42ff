/*
 * Renders one slide of a lazy list as a card with a lightly tinted, rounded background: a page
 * heading in the accent colour above the slide's text. The slides come from a shared MutableState,
 * so reading its value during composition makes the item recompose when the list is replaced. The
 * caller must pass an index inside the current list, or the lookup throws.
 */
package com.tordabex.app.ui.filemanager

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.tordabex.app.ui.theme.AppColors

/**
 * The accent colour is used only for the page heading, not the slide body.
 */
internal class PptSlideItemContent(
    private val accent: Color,
    private val slides: MutableState<List<String>>,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier =
                Modifier
                    .fillMaxWidth()
                    .background(AppColors.muted.copy(alpha = 0.08f), MaterialTheme.shapes.medium)
                    .padding(16.dp),
        ) {
            // The index is zero-based, so index 0 is labelled as page 1.
            Text("第 ${index + 1} 页", color = accent, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelMedium)
            Spacer(Modifier.height(8.dp))
            Text(slides.value[index], style = MaterialTheme.typography.bodyLarge, color = AppColors.textPrimary)
        }
    }
}
