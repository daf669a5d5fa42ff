/*
 * Staggered fade-and-slide entrance for list items, driven by one shared controller. Whenever the
 * reset keys change, the remembered controller's visible flag is switched off and then on. Each
 * item's modifier animates a progress value between 0 and 1 toward that flag, with a start delay
 * that grows with the item's index. The progress then sets alpha and a downward offset in a
 * graphics layer.
 */
package com.tordabex.app.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import kotlinx.coroutines.delay

/**
 * 列表进场动画：
 * - 首次显示时自动把 visible 置为 true，开启统一进场。
 * - 单个 item 通过累计延迟 + 上移/透明度动画实现“逐条进场”。
 *
 * 用法：
 * val controller = rememberListEntranceController(items.size)
 * ...
 * modifier = Modifier.listEntranceItem(index = i, controller = controller)
 */
@Composable
fun rememberListEntranceController(vararg resetKeys: Any?): ListEntranceController {
    val controller = remember { ListEntranceController() }

    // resetKeys 变化时重播动画（例如筛选条件变化、全量刷新完成后等）
    LaunchedEffect(*resetKeys) {
        // Setting false and then true about one frame later changes the animation target twice, so
        // every item animates again.
        controller.visible = false
        delay(16)
        controller.visible = true
    }

    return controller
}

@Composable
fun Modifier.listEntranceItem(
    index: Int,
    controller: ListEntranceController,
    startIndex: Int = 0,
    stepDelayMs: Int = 48,
    initialDelayMs: Int = 40,
    travelPx: Float = 22f,
    durationMs: Int = 380,
): Modifier {
    // With index 3 and default arguments, the delay is 40 + 48 × 3 = 184 ms, followed by a 380 ms
    // tween.
    val effectiveIndex = startIndex + index

    val progress by animateFloatAsState(
        targetValue = if (controller.visible) 1f else 0f,
        animationSpec =
            tween(
                durationMillis = durationMs,
                delayMillis = initialDelayMs + stepDelayMs * effectiveIndex,
            ),
        label = "listEntrance$effectiveIndex",
    )

    return this.graphicsLayer {
        // 这里保底 alpha 不为 0。
        alpha = if (progress <= 0f) 0.01f else progress
        // At progress 0 the item sits travelPx (22 px by default) lower and rises to its resting
        // place at 1.
        translationY = (1f - progress) * travelPx
    }
}
