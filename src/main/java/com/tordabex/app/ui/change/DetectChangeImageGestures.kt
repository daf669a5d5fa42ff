/*
 * Runs one loop per gesture over pointer events. While two or more fingers are down or the image
 * is zoomed, pinch zoom and pan update the shared scale and offsets, and moves are consumed.
 * Otherwise, a single image consumes drags once they pass touch slop, while several images consume
 * nothing and leave swipes to the pager.
 */
package com.tordabex.app.ui.change

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.positionChanged
import kotlin.math.abs

/**
 * 图片捏合缩放 + 缩放后平移；多图时单指滑动交给 Pager 换页，单图时滑动超过触摸阈值后由此消费。
 */
internal suspend fun PointerInputScope.detectChangeImageGestures(
    record: ChangeGalleryRecord,
    scaleRef: State<Float>,
    scale: MutableFloatState,
    offsetX: MutableFloatState,
    offsetY: MutableFloatState,
) {
    val pagerTouchSlop = viewConfiguration.touchSlop
    val singleImage = record.images.size <= 1
    awaitEachGesture {
        awaitFirstDown(requireUnconsumed = false)
        var pagerHSlide = 0f
        var pagerVSlide = 0f
        while (true) {
            val event = awaitPointerEvent()
            val pressed = event.changes.count { it.pressed }
            val zoom = event.calculateZoom()
            val pan = event.calculatePan()
            val curScale = scaleRef.value

            // Above 1.05, a one-finger drag pans the zoomed image.
            if (pressed >= 2 || curScale > 1.05f) {
                // For example, scale 4 times zoom 1.5 gives 6, which is clamped to 5.
                val newScale = (curScale * zoom).coerceIn(1f, 5f)
                scale.floatValue = newScale
                if (newScale > 1.01f) {
                    offsetX.floatValue = offsetX.floatValue + pan.x
                    offsetY.floatValue = offsetY.floatValue + pan.y
                } else {
                    // Near unit scale the offsets snap to zero, which recentres the image.
                    offsetX.floatValue = 0f
                    offsetY.floatValue = 0f
                }
                // Consuming the moves keeps the pager from scrolling as well.
                event.changes.forEach { if (it.positionChanged()) it.consume() }
            } else if (singleImage) {
                pagerHSlide += pan.x
                pagerVSlide += pan.y
                // For example, with a slop of 8 and drags of 3 each, the third event brings the
                // total to 9, and moves are consumed from then on.
                if (abs(pagerHSlide) > pagerTouchSlop || abs(pagerVSlide) > pagerTouchSlop) {
                    event.changes.forEach { if (it.positionChanged()) it.consume() }
                }
            }

            if (event.changes.none { it.pressed }) break
        }
    }
}
