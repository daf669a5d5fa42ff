/*
 * Wraps content in a full-size Box that reacts to pull-down gestures and shows a refresh indicator
 * at top center. A pull calls onRefresh with a completion callback, and the caller must invoke
 * that callback to clear the refreshing flag; until then the indicator stays visible and further
 * pulls are ignored.
 */
package com.tordabex.app.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.tordabex.app.ui.theme.AppColors

/** 下拉刷新容器：包裹内容在 Box 中，顶部显示 PullRefreshIndicator。 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun PullRefreshContainer(
    onRefresh: (onComplete: () -> Unit) -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit
) {
    // Only the completion callback handed to onRefresh resets this flag.
    var isRefreshing by remember { mutableStateOf(false) }
    // Keyed on onRefresh, so a new caller lambda yields a new handler that still reads the same
    // flag.
    val onRefreshStable = remember(onRefresh) { {
        // Drops pulls while a refresh is running, so onRefresh is not started twice.
        if (!isRefreshing) {
            isRefreshing = true
            onRefresh { isRefreshing = false }
        }
    } }
    val refreshState = rememberPullRefreshState(refreshing = isRefreshing, onRefresh = onRefreshStable)
    Box(modifier = modifier.fillMaxSize().pullRefresh(refreshState)) {
        content()
        // Placed after content so the indicator draws on top of it.
        PullRefreshIndicator(
            refreshing = isRefreshing,
            state = refreshState,
            modifier = Modifier.align(Alignment.TopCenter),
            backgroundColor = if (AppColors.isDark()) MaterialTheme.colorScheme.surfaceVariant else MaterialTheme.colorScheme.surface,
            contentColor = MaterialTheme.colorScheme.primary
        )
    }
}
