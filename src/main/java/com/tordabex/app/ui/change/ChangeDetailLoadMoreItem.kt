/*
 * Builds the footer row of a lazy change-record list. When composed, it asks for the next page and
 * then shows either a progress spinner or a load-more hint. The effect calls onLoadMore without
 * checking recordsHasMore itself.
 */
package com.tordabex.app.ui.change

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tordabex.app.data.model.ChangeRecord
import com.tordabex.app.ui.theme.AppColors

/**
 * Returns lazy-item content rather than drawing UI directly. The lambda reads the view-mode state,
 * so changing that state recomposes the footer and re-keys the effect.
 */
@Composable
internal fun changeDetailLoadMoreItem(
    records: List<ChangeRecord>,
    recordsHasMore: Boolean,
    onLoadMore: () -> Unit,
    underlayDetailViewMode: MutableState<String>,
    recordsLoadingMore: Boolean,
    accent: Color,
): @Composable LazyItemScope.() -> Unit = {
    val viewMode by underlayDetailViewMode
    val recordCount = records.size
    // Request the next page whenever the list size, paging state or view mode changes
    LaunchedEffect(recordCount, recordsHasMore, viewMode) { onLoadMore() }
    Box(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 12.dp),
        contentAlignment = Alignment.Center
    ) {
        // recordsLoadingMore picks between a 28 dp spinner tinted with accent and a muted 13 sp
        // text hint.
        if (recordsLoadingMore) {
            CircularProgressIndicator(
                modifier = Modifier.size(28.dp),
                color = accent,
                strokeWidth = 2.5.dp
            )
        } else {
            Text("加载更多…", color = AppColors.muted, fontSize = 13.sp)
        }
    }
}
