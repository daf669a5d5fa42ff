/*
 * Draws the load-more text in the accent color, switching between "加载中…" and "加载更早数据" by the
 * shared loadingMore state.
 */
package com.tordabex.app.ui.change

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

internal class ChangeTrendLoadingMoreLabel(
    private val accent: Color,
    private val loadingMore: MutableState<Boolean>,
) {

    /**
     * Reading loadingMore.value here makes Compose redraw this text whenever that state changes.
     */
    @Composable
    operator fun invoke(scope: RowScope): Unit = Text(
        text = if (loadingMore.value) "加载中…" else "加载更早数据",
        color = accent,
    )
}
