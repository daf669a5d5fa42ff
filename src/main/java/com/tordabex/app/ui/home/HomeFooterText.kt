/*
 * Renders one fixed line of text as an item inside a lazy list: centered, muted and in the small
 * label style. Its bottom padding comes from the supplied HomeDensity.
 */
package com.tordabex.app.ui.home

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.tordabex.app.ui.theme.AppColors

internal class HomeFooterText(
    private val density: HomeDensity,
) {
    /**
     * Because this is a member extension on LazyItemScope, it can only be called inside a lazy
     * list item block, e.g. item { with(footer) { Content() } }.
     */
    @Composable
    fun LazyItemScope.Content() {
        // Top padding is fixed at 4.dp and only the bottom follows density.footerBottomPadding.
        // fillMaxWidth is needed so that TextAlign.Center centers the text across the whole row
        // rather than within the text's own width.
        Text(
            text = "有数工具箱 · 生活里的小事，心里有数",
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 4.dp, bottom = density.footerBottomPadding),
            color = AppColors.muted,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
