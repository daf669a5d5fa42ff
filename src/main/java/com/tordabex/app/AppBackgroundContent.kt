/*
 * Builds the main trading view: a backdrop, a scaffold that hosts snackbars, the trading screen
 * inside an edge-swipe container, and a draggable feedback button with a pop-up form.
 * AppBackgroundContent forwards every trading action to TradingViewModel. It also hands the same
 * state, scope and snackbar host to the feedback button, so feedback results appear as toasts in
 * this scaffold. BrowserSwipeContainer polls web-browser visibility. While a non-root browser page
 * is shown, a drag from the left edge slides the content and can request that the active browser
 * tab close. The feedback form keeps its draft, selections and button position in remembered local
 * state.
 */
package com.tordabex.app

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex

import com.tordabex.app.data.model.TradingSymbol
import com.tordabex.app.ui.components.AppBackground
import com.tordabex.app.ui.components.showSoftToast
import com.tordabex.app.ui.trading.TradingScreen
import com.tordabex.app.ui.trading.TradingUiState
import com.tordabex.app.ui.trading.TradingViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Reads tradingState.value during composition, so each new TradingUiState recomposes the trading
 * screen.
 */
@Composable
private fun AppBackgroundContent(
    activeSymbol: TradingSymbol,
    tradingViewModel: TradingViewModel,
    tradingState: State<TradingUiState>,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState
) {
    AppBackground {
        // The transparent container lets AppBackground show through. imePadding lifts toasts above
        // the on-screen keyboard, and the bottom bar is left empty.
        Scaffold(
            containerColor = Color.Transparent,
            snackbarHost = {
                ClearSnackbarHost(
                    hostState = snackbarHostState,
                    modifier = Modifier.imePadding()
                )
            },
            bottomBar = {}
        ) { padding ->
            Box(modifier = Modifier.fillMaxSize().padding(padding)) {
                // fillMaxSize gives the trading screen the whole area, and the feedback overlay is
                // drawn above it.
                BrowserSwipeContainer(modifier = Modifier.fillMaxSize()) {
                    // Each callback is a view model method reference except long and short orders.
                    // Both of those call openPosition and differ only in side: BUY for long, SELL
                    // for short. The quantity is passed through unchanged.
                    TradingScreen(
                        symbol = activeSymbol,
                        uiState = tradingState.value,
                        onApiKeyChange = tradingViewModel::updateApiKey,
                        onSecretKeyChange = tradingViewModel::updateSecretKey,
                        onSaveCredentials = tradingViewModel::saveCredentials,
                        onTestConnection = tradingViewModel::testConnection,
                        onLeverageChange = tradingViewModel::updateSelectedLeverage,
                        onMarginTypeChange = tradingViewModel::updateSelectedMarginType,
                        onPositionAutoCloseChange = tradingViewModel::updatePositionAutoClose,
                        onOrderAutoCancelChange = tradingViewModel::updateOrderAutoCancel,
                        onOrderAutoCancelRepriceChange = tradingViewModel::updateOrderAutoCancelReprice,
                        onApplyLeverage = tradingViewModel::applyLeverage,
                        onRefreshLeverageBrackets = tradingViewModel::refreshLeverageBrackets,
                        onSaveSettings = tradingViewModel::saveTradingSettings,
                        onOpenLong = { qty -> tradingViewModel.openPosition(com.tordabex.app.data.model.OrderSide.BUY, qty) },
                        onOpenShort = { qty -> tradingViewModel.openPosition(com.tordabex.app.data.model.OrderSide.SELL, qty) },
                        onClosePosition = tradingViewModel::closeCurrentPosition,
                        onAllowInfoNotificationsChange = tradingViewModel::updateAllowInfoNotifications,
                        onFeedbackApiBaseUrlChange = tradingViewModel::updateFeedbackApiBaseUrl,
                        onDismissMessage = tradingViewModel::dismissMessages
                    )
                }

                // Declared after the swipe container, so the swipe offset does not move it. Its
                // own zIndex keeps it above the trading screen.
                FeedbackFloatingButton(
                    activeSymbol = activeSymbol,
                    tradingViewModel = tradingViewModel,
                    tradingState = tradingState,
                    scope = scope,
                    snackbarHostState = snackbarHostState
                )
            }
        }
    }
}

/**
 * While a closable browser page is shown, a left-edge drag slides the content right, and releasing
 * past a threshold closes the active browser tab. Otherwise the content stays still and there is
 * no drag handle.
 */
@Composable
private fun BrowserSwipeContainer(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    BoxWithConstraints(modifier = modifier) {
        val density = LocalDensity.current
        // This is the upper bound of the slide, so content moves at most one full width to the
        // right.
        val widthPx = with(density) { maxWidth.toPx() }.coerceAtLeast(1f)
        // This is 72 dp in pixels. At density 2.75 it is 72 × 2.75 = 198 px, the distance a drag
        // must reach to close the tab.
        val closeThresholdPx = 72.dp.value * density.density
        val offsetX = remember { Animatable(0f) }
        var swipeToCloseEnabled by remember { mutableStateOf(false) }

        // Polls every 180 ms for the life of the composition. Swipe is enabled only while the
        // browser tab is visible and not at its root page.
        LaunchedEffect(Unit) {
            while (true) {
                swipeToCloseEnabled = isWebBrowserVisible(WEB_BROWSER_TAB_ID) && !isWebBrowserAtRoot(WEB_BROWSER_TAB_ID)
                delay(180L)
            }
        }

        // Runs when swipe turns on or off, or when the width changes. Once swipe is off, any
        // leftover offset snaps to 0 without animation.
        LaunchedEffect(swipeToCloseEnabled, maxWidth) {
            if (!swipeToCloseEnabled && offsetX.value != 0f) offsetX.snapTo(0f)
        }

        val coroutineScope = rememberCoroutineScope()
        // Each drag delta launches a snap to the clamped sum. For example, offset 150 plus delta
        // 60 gives 210, and a leftward drag past the edge stops at 0.
        val draggableState = rememberDraggableState { delta ->
            coroutineScope.launch {
                val next = (offsetX.value + delta).coerceIn(0f, widthPx)
                offsetX.snapTo(next)
            }
        }

        // With swipe off, the handle is a bare Modifier, so its Box has no size and takes no
        // touches. With swipe on, it is a 28 dp strip along the left edge that owns horizontal
        // drags.
        val handleModifier = if (!swipeToCloseEnabled) {
            Modifier
        } else {
            Modifier
                .align(Alignment.TopStart)
                .fillMaxHeight()
                .width(28.dp)
                .draggable(
                    state = draggableState,
                    orientation = Orientation.Horizontal,
                    onDragStopped = {
                        coroutineScope.launch {
                            // The close decision uses the offset at release. With a 198 px
                            // threshold, releasing at 210 requests the close and releasing at 150
                            // does not. In both cases the content then animates back to 0 over 170
                            // ms.
                            val shouldClose = offsetX.value >= closeThresholdPx
                            if (shouldClose) {
                                requestCloseActiveWebBrowserTab()
                            }
                            offsetX.animateTo(0f, animationSpec = tween(170))
                        }
                    }
                )
        }

        Box(modifier = Modifier.fillMaxSize()) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer {
                        // The translation is read at draw time, so sliding moves the content
                        // without re-measuring or re-laying it out.
                        translationX = offsetX.value
                    }
            ) {
                content()
            }
            Box(modifier = handleModifier)
        }
    }
}

/**
 * The button toggles a form that sits above it. The form submits category, text and label ids
 * through the view model, and the outcome comes back through TradingUiState.
 */
@Composable
private fun FeedbackFloatingButton(
    activeSymbol: TradingSymbol,
    tradingViewModel: TradingViewModel,
    tradingState: State<TradingUiState>,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState
) {
    // The category starts at bug report.
    var showFeedbackPanel by remember { mutableStateOf(false) }
    var selectedCategory by remember { mutableStateOf(FeedbackCategory.BUG_REPORT) }
    var feedbackContent by remember { mutableStateOf("") }
    var submitting by remember { mutableStateOf(false) }
    var selectedLabelIds by remember { mutableStateOf(listOf<String>()) }
    var labelsLoading by remember { mutableStateOf(false) }

    // 打开反馈面板时自动加载标签
    LaunchedEffect(showFeedbackPanel) {
        // Runs on each open and each close. Opening shows labels as loading until
        // refreshFeedbackLabels calls back. Closing drops the chosen label ids but keeps the draft
        // text and category.
        if (showFeedbackPanel) {
            labelsLoading = true
            tradingViewModel.refreshFeedbackLabels {
                labelsLoading = false
            }
        } else {
            selectedLabelIds = emptyList()
        }
    }

    // Keyed on both result fields. The success message wins over the error when both are set, and
    // a null or blank result does nothing.
    LaunchedEffect(tradingState.value.feedbackSubmitMessage, tradingState.value.feedbackSubmitError) {
        val message = tradingState.value.feedbackSubmitMessage ?: tradingState.value.feedbackSubmitError
        if (!message.isNullOrBlank()) {
            scope.showSoftToast(snackbarHostState, message)
            tradingViewModel.clearFeedbackSubmitState()
            // Draft, panel and label choices are reset only on success. After an error the form
            // keeps its content.
            if (tradingState.value.feedbackSubmitSuccess) {
                feedbackContent = ""
                showFeedbackPanel = false
                selectedLabelIds = emptyList()
            }
        }
    }

    // Drag offsets of the button relative to its resting place. X stays at or above 0, Y at or
    // below 0.
    var fabOffsetX by remember { mutableStateOf(0f) }
    var fabOffsetY by remember { mutableStateOf(0f) }

    // Fills the screen inside a 24 dp margin, on the FeedbackFab layer above the trading content.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp)
            .zIndex(AppLayers.FeedbackFab.toFloat())
    ) {
        Column(
            modifier = Modifier.align(Alignment.BottomStart),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            AnimatedVisibility(visible = showFeedbackPanel) {
                Card(
                    modifier = Modifier
                        .imePadding()
                        .padding(end = 24.dp),
                    shape = RoundedCornerShape(20.dp),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
                ) {
                    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        Text(text = "选 ${activeSymbol.displayName} 反馈", style = MaterialTheme.typography.titleSmall)
                        Text(text = "反馈问题：", style = MaterialTheme.typography.labelMedium)
                        // Shows one chip per FeedbackCategory entry. Tapping a chip makes it the
                        // sole selection, so exactly one category is always chosen.
                        FeedbackCategory.entries.forEach { category ->
                            FilterChip(
                                selected = selectedCategory == category,
                                onClick = { selectedCategory = category },
                                label = { Text(category.label) }
                            )
                        }

                        Text(text = "反馈内容：", style = MaterialTheme.typography.labelMedium)
                        OutlinedTextField(
                            value = feedbackContent,
                            onValueChange = { feedbackContent = it },
                            modifier = Modifier.width(260.dp),
                            minLines = 4,
                            maxLines = 6,
                            enabled = !submitting,
                            placeholder = { Text("请输入内容") }
                        )

                        // 标签选择区域
                        Text(text = "反馈标签：", style = MaterialTheme.typography.labelMedium)
                        // If labels are loading, the loading text is shown. Otherwise an empty
                        // notice appears, or, when labels exist, a 260 dp row of chips that
                        // scrolls horizontally.
                        val availableLabels = tradingState.value.feedbackLabels
                        if (labelsLoading) {
                            Text(text = "加载标签中...", style = MaterialTheme.typography.bodySmall)
                        } else if (availableLabels.isEmpty()) {
                            Text(text = "暂无可用标签", style = MaterialTheme.typography.bodySmall)
                        } else {
                            Row(
                                modifier = Modifier
                                    .width(260.dp)
                                    .horizontalScroll(rememberScrollState()),
                                horizontalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                // Toggles the id: a present id is removed and an absent one is
                                // appended, so the list never holds duplicates. Assigning a new
                                // list triggers recomposition.
                                availableLabels.forEach { option ->
                                    FilterChip(
                                        selected = selectedLabelIds.contains(option.id),
                                        onClick = {
                                            selectedLabelIds = if (selectedLabelIds.contains(option.id)) {
                                                selectedLabelIds - option.id
                                            } else {
                                                selectedLabelIds + option.id
                                            }
                                        },
                                        label = { Text(option.name) }
                                    )
                                }
                            }
                        }

                        // Sends the category's label text, not the enum. submitting stays true
                        // until the view model calls onDone. The button is disabled while
                        // submitting or when the draft is empty or only whitespace.
                        TextButton(
                            onClick = {
                                submitting = true
                                tradingViewModel.submitFeedback(
                                    category = selectedCategory.label,
                                    content = feedbackContent,
                                    labelIds = selectedLabelIds,
                                    onDone = { submitting = false }
                                )
                            },
                            enabled = !submitting && feedbackContent.isNotBlank()
                        ) {
                            Text(text = if (submitting) "提交中..." else "提交")
                        }
                    }
                }
            }

            // 可拖动反馈按钮
            Box(
                modifier = Modifier.pointerInput(Unit) {
                    // Keyed on Unit, so one detector lives as long as the composable. Dragging 30
                    // px left from rest gives X = max(0, −30) = 0, and dragging 40 px up gives Y =
                    // −40.
                    detectDragGestures { _, dragAmount ->
                        fabOffsetX = (fabOffsetX + dragAmount.x).coerceAtLeast(0f)
                        fabOffsetY = (fabOffsetY + dragAmount.y).coerceAtMost(0f)
                    }
                }
            ) {
                FloatingActionButton(
                    onClick = { showFeedbackPanel = !showFeedbackPanel },
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = MaterialTheme.colorScheme.onPrimary,
                    modifier = Modifier.graphicsLayer {
                        // The offsets move the button at draw time and leave its layout slot
                        // unchanged.
                        translationX = fabOffsetX
                        translationY = fabOffsetY
                    }
                ) {
                    Text(text = "选 ${activeSymbol.displayName} 反馈", maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
        }
    }
}
