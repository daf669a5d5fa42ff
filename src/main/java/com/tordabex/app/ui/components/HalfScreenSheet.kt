/*
 * Shows a bottom sheet with an accent-bar title, a content column and an optional cancel/confirm
 * button row. HalfScreenSheet caps the sheet height from the screen height and the keyboard inset,
 * opens the sheet once on first composition, and lays out title, content and buttons in one
 * column. Drag-down, scrim taps, the back action and the cancel button all close the sheet through
 * dismissAnimated. dismissAnimated plays the hide animation before it tells the caller through
 * onDismiss.
 */
package com.tordabex.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeightIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.tordabex.app.ui.theme.AppColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 底部半屏弹窗：标题左侧竖条；内容区可选整块滚动。内部为 {@link ModalBottomSheet}，可下拉/系统手势关闭。
 * @param onConfirm 为 null 时不显示底部按钮。
 * @param scrollableContent true 时内容随总高度变化且超出时滚动；false 时内容区占满固定高度。
 * @param dismissOnConfirm false 时点确认不自动关闭
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HalfScreenSheet(
    onDismiss: () -> Unit,
    title: String,
    modifier: Modifier = Modifier,
    confirmText: String = "保存",
    onConfirm: (() -> Unit)? = null,
    dismissText: String = "取消",
    heightFraction: Float = 0.82f,
    dismissOnConfirm: Boolean = false,
    scrollableContent: Boolean = true,
    content: @Composable ColumnScope.() -> Unit
) {
    // The scope is kept across recompositions so hide animations started from click and dismiss
    // callbacks are not cancelled by recomposition.
    val scope = rememberCoroutineScope()
    // Skipping the partial state sends show() straight to full expansion, and accepting every
    // value change lets any drag or tap move the sheet between states.
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
        confirmValueChange = { true }
    )
    val density = LocalDensity.current
    // The keyboard inset is read on each recomposition, so the cap shrinks while the keyboard is
    // open and grows back when it closes.
    val imeBottomPx = WindowInsets.ime.getBottom(density)
    // Example with an 800dp screen and the default 0.82: the cap is 656dp, or 356dp with a 300dp
    // keyboard open. A result below 200dp is raised to 200dp.
    val sheetMaxHeight = (LocalConfiguration.current.screenHeightDp.dp * heightFraction -
        with(density) { imeBottomPx.toDp() }).coerceAtLeast(200.dp)

    // Keyed on Unit, so the sheet is shown only on first entry and not again after recomposition.
    LaunchedEffect(Unit) {
        sheetState.show()
    }

    ModalBottomSheet(
        onDismissRequest = { dismissAnimated(scope, sheetState, onDismiss) },
        sheetState = sheetState,
        shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp),
        containerColor = MaterialTheme.colorScheme.surface,
        tonalElevation = 4.dp,
        scrimColor = MaterialTheme.colorScheme.scrim.copy(alpha = 0.5f),
        dragHandle = { HalfScreenSheetDragHandle() }
    ) {
    // In scrollable mode the cap is only a maximum and the sheet wraps short content. Otherwise
    // the column always takes the full capped height.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .imePadding()
            .then(
                if (scrollableContent) Modifier.heightIn(max = sheetMaxHeight)
                else Modifier.height(sheetMaxHeight)
            )
            .padding(horizontal = 20.dp)
            .padding(bottom = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.padding(bottom = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                Modifier
                    .width(4.dp)
                    .height(20.dp)
                    .background(AppColors.accent, MaterialTheme.shapes.extraSmall)
            )
            Text(
                text = title,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.SemiBold
            )
        }

        // 内容区
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .then(
                    if (scrollableContent) Modifier
                        .weight(1f, fill = false)
                        .verticalScroll(rememberScrollState())
                    else Modifier.weight(1f, fill = true)
                ),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The enclosing weight leaves room for the title and buttons first. With fill = false
            // the content keeps its natural height up to that room and scrolls past it. With fill
            // = true it stretches to fill the fixed height.
            content()
        }

        // The cancel button is drawn only when onConfirm is given. Without it, closing is only by
        // drag, scrim or back.
        if (onConfirm != null) {
            Spacer(Modifier.height(16.dp))
            // 按钮固定在整页底部，不随内容滚动
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .requiredHeightIn(min = 48.dp),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                HapticOutlinedButton(
                    onClick = { dismissAnimated(scope, sheetState, onDismiss) },
                    modifier = Modifier
                        .weight(1f)
                        .requiredHeightIn(min = 48.dp)
                ) { Text(dismissText) }
                // onConfirm runs before any dismissal. With the default dismissOnConfirm of false,
                // the sheet stays open and the caller must close it.
                HapticButton(
                    onClick = {
                        onConfirm()
                        if (dismissOnConfirm) dismissAnimated(scope, sheetState, onDismiss)
                    },
                    modifier = Modifier
                        .weight(1f)
                        .requiredHeightIn(min = 48.dp)
                ) { Text(confirmText) }
            }
        }
    }
    }
    // The overlay is always enabled here, so the back action animates the sheet closed like the
    // other close paths.
    OverlayBackHandler(
        overlays = *arrayOf(
            true to { dismissAnimated(scope, sheetState, onDismiss) }
        )
    )
}

/**
 * invokeOnCompletion fires whether hide finishes or is cancelled. onDismiss runs only if the sheet
 * ended up not visible, so an interrupted hide that leaves the sheet showing does not report a
 * dismissal.
 */
@OptIn(ExperimentalMaterial3Api::class)
private fun dismissAnimated(scope: CoroutineScope, sheetState: SheetState, onDismiss: () -> Unit) {
    scope.launch { sheetState.hide() }.invokeOnCompletion {
        if (!sheetState.isVisible) onDismiss()
    }
}
