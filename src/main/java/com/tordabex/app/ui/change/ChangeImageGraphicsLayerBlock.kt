/*
 * A graphicsLayer block that applies the shared zoom and pan states to one pager page, so that
 * only the page the pager currently shows is transformed.
 */
package com.tordabex.app.ui.change

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.graphics.GraphicsLayerScope

internal class ChangeImageGraphicsLayerBlock(
    private val page: Int,
    private val pagerState: PagerState,
    private val scale: MutableFloatState,
    private val offsetX: MutableFloatState,
    private val offsetY: MutableFloatState,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(layer: GraphicsLayerScope) {
        // Other pages set nothing here, so the shared scale and offsets never move them.
        if (page == pagerState.currentPage) {
            layer.scaleX = scale.floatValue
            layer.scaleY = scale.floatValue
            layer.translationX = offsetX.floatValue
            layer.translationY = offsetY.floatValue
        }
    }
}
