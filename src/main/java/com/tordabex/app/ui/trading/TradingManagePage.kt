/*
 * Shows the list of trading symbols for managing, where the user adds, edits, deletes, reorders
 * them by long-press drag and switches auto update per symbol. The outer overload adapts a view
 * model and a snackbar to the inner page's callbacks. The inner page keeps its own display order
 * in a state list, filled from the incoming symbols whenever no drag is under way. A finished drag
 * merges that order with the latest symbols and sends the id list to onReorder. List view mode and
 * auto-update switches are read from and written to TradingUiStore as they change.
 */
package com.tordabex.app.ui.trading

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.tordabex.app.R
import com.tordabex.app.data.TradingUiStore
import com.tordabex.app.data.model.CreateTradingSymbolRequest
import com.tordabex.app.data.model.TradingGroup
import com.tordabex.app.data.model.TradingSymbol
import com.tordabex.app.data.model.UpdateTradingSymbolRequest
import com.tordabex.app.ui.components.HapticIconButton
import com.tordabex.app.ui.components.HapticTextButton
import com.tordabex.app.ui.components.showSoftToast
import kotlinx.coroutines.CoroutineScope

/**
 * The manage page as the main screen lays it: the view model's symbols and groups, its replies shown
 * in the snackbar. The page closes its form and dialog on a blank reply, so a success is passed on
 * blank after it is shown.
 */
@Composable
fun TradingManagePage(
    state: TradingUiState,
    viewModel: TradingViewModel,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
) {
    // Every message, success or failure, ends up in the snackbar through this one function.
    val showMsg: (String) -> Unit = { msg -> showSoftToast(scope, snackbarHostState, msg) }
    // Wraps a view-model reply so that only the exact success text is shown here and then passed
    // on blank. For example, if createSymbol replies with its success text, the snackbar shows it
    // and the form's reply gets "", which closes the form. Any other text passes through
    // unchanged, so the form stays open and shows it via onMessage.
    fun replyTo(success: String, reply: (String) -> Unit): (String) -> Unit = { msg ->
        if (msg == success) {
            showMsg(msg)
            reply("")
        } else {
            reply(msg)
        }
    }
    // Null state.data gives empty lists, so the page shows its empty card rather than failing.
    TradingManagePage(
        symbols = state.data?.symbols.orEmpty(),
        groups = state.data?.groups.orEmpty(),
        onBack = { viewModel.closeManage() },
        onCreate = { req, reply -> viewModel.createSymbol(req, replyTo("标的已添加", reply)) },
        onUpdate = { id, req, reply -> viewModel.updateSymbol(id, req, replyTo("标的已更新", reply)) },
        onDelete = { symbol, reply -> viewModel.deleteSymbol(symbol.id, replyTo("标的已删除", reply)) },
        onReorder = { ids, reply -> viewModel.reorderSymbols(ids, replyTo("排序已更新", reply)) },
        onMessage = showMsg,
    )
}

/**
 * Page state is all local; the caller's symbols and groups are inputs only, and every change goes
 * out through the callbacks with a reply function. A blank reply means done; a non-blank reply is
 * shown through onMessage and leaves the form or dialog open. The default onReorder never replies.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
fun TradingManagePage(
    symbols: List<TradingSymbol>,
    groups: List<TradingGroup> = emptyList(),
    onBack: () -> Unit,
    onCreate: (CreateTradingSymbolRequest, (String) -> Unit) -> Unit,
    onUpdate: (String, UpdateTradingSymbolRequest, (String) -> Unit) -> Unit,
    onDelete: (TradingSymbol, (String) -> Unit) -> Unit,
    onReorder: (List<String>, (String) -> Unit) -> Unit = { _, _ -> },
    onMessage: (String) -> Unit
) {
    val context = LocalContext.current
    // Keyed on context, so a new store is built only if the context changes.
    val uiStore = remember(context) { TradingUiStore(context) }
    // Read once from the store at first composition; later changes are written back by the header
    // row's callback.
    var listViewMode by remember { mutableStateOf(uiStore.listViewMode()) }

    var editingSymbol by remember { mutableStateOf<TradingSymbol?>(null) }
    var showSymbolForm by remember { mutableStateOf(false) }
    var pendingDelete by remember { mutableStateOf<TradingSymbol?>(null) }

    // Display order, kept apart from symbols so a drag can move rows locally before any reply
    // arrives.
    val ordered = remember { mutableStateListOf<TradingSymbol>() }
    // Gesture callbacks and reply lambdas outlive recompositions, so they read this to see the
    // latest symbols rather than the list they captured.
    val currentSymbols by rememberUpdatedState(symbols)

    // 拖拽排序（长按）
    var draggingIndex by remember { mutableStateOf<Int?>(null) }
    // Vertical offset of the dragged row from its current slot, in pixels; it is reset to zero on
    // start, end and cancel.
    var dragOffsetY by remember { mutableFloatStateOf(0f) }
    // Measured row heights by symbol id, used for the swap threshold while dragging.
    val itemHeights = remember { mutableStateMapOf<String, Float>() }

    // In-memory copy of the auto-update switches by symbol id; the store keeps the inverse, a
    // disabled flag.
    val autoUpdateEnabled = remember { mutableStateMapOf<String, Boolean>() }

    val haptic = LocalHapticFeedback.current

    // Hash of the id order last taken from symbols; as a pointerInput key it restarts every row's
    // gesture detector when the list changes.
    var orderFingerprint by remember { mutableIntStateOf(0) }

    // Sends the display order only when it differs from the latest symbols' order, so a drag that
    // ends where it started makes no call.
    fun commitReorderIfNeeded() {
        val before = ordered.map { it.id }
        val after = currentSymbols.map { it.id }
        if (before != after) {
            // With the outer overload a success arrives blank, so only a failure reaches this
            // branch. The new order then comes back through symbols and the LaunchedEffect.
            onReorder(before) { msg ->
                if (msg.isNotBlank()) {
                    onMessage(msg)
                    // A failure that arrives during a new drag leaves the moving rows alone;
                    // onDragEnd rebuilds the order from the latest symbols afterwards.
                    if (draggingIndex == null) {
                        ordered.clear()
                        ordered.addAll(currentSymbols)
                    }
                }
            }
        }
    }

    // Reruns whenever the symbols list changes. During a drag the new list is skipped here, and
    // onDragEnd merges it in instead.
    LaunchedEffect(symbols) {
        if (draggingIndex == null) {
            ordered.clear()
            ordered.addAll(symbols)
            orderFingerprint = symbols.map { it.id }.hashCode()
            // Seeds a switch only for ids not yet in the map, so a toggle made on this page is not
            // overwritten by a reload. Entries for removed symbols stay in the map.
            symbols.forEach { s ->
                if (!autoUpdateEnabled.containsKey(s.id)) {
                    autoUpdateEnabled[s.id] = !uiStore.isAutoUpdateDisabled(s.id)
                }
            }
        }
    }

    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.trading_manage_title)) },
                navigationIcon = {
                    HapticIconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, stringResource(R.string.back))
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.95f)
                )
            )
        }
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            // weight(1f) gives the list the height left over, which keeps the add button below it
            // on screen.
            LazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // The header's own reorder control is turned off because ordering here is done by
                // long-press drag.
                item {
                    SymbolListHeaderRow(
                        listViewMode = listViewMode,
                        onSetListViewMode = { mode ->
                            listViewMode = mode
                            uiStore.setListViewMode(mode)
                        },
                        reorderEnabled = false,
                        onReorder = { }
                    )
                }

                // This checks the display order, not symbols, so the empty card can show for one
                // frame before the effect first fills the list.
                if (ordered.isEmpty()) {
                    item {
                        Card(modifier = Modifier.fillMaxWidth().padding(top = 32.dp)) {
                            Text(stringResource(R.string.trading_no_symbols), modifier = Modifier.padding(16.dp))
                        }
                    }
                } else {
                    // Keying by id keeps each row's state and gesture with its symbol while rows
                    // swap places; index is the row's current position in the display order.
                    itemsIndexed(ordered, key = { _, s -> s.id }) { index, symbol ->
                        val isDragging = draggingIndex == index
                        // zIndex draws the dragged row above its neighbours as it is translated.
                        // animateItem slides the other rows into their new slots with a spring and
                        // no fade.
                        val dragModifier = Modifier
                            .onSizeChanged { size -> itemHeights[symbol.id] = size.height.toFloat() }
                            .then(
                                if (isDragging) Modifier
                                    .zIndex(1f)
                                    .graphicsLayer { translationY = dragOffsetY }
                                else Modifier.graphicsLayer { translationY = 0f }
                            )
                            .pointerInput(symbol.id, orderFingerprint) {
                                // onDrag reads draggingIndex rather than the captured index,
                                // because the item changes position during the drag. The row
                                // height falls back to 72dp until it has been measured. The item
                                // swaps once the offset passes half of height plus margin. Only
                                // onDragEnd commits; onDragCancel restores the order from before a drag under way.
                                detectDragGesturesAfterLongPress(
                                    onDragStart = {
                                        draggingIndex = ordered.indexOfFirst { it.id == symbol.id }.takeIf { it >= 0 }
                                        dragOffsetY = 0f
                                        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                                    },
                                    onDrag = { change, drag ->
                                        change.consume()
                                        val currentIndex = draggingIndex ?: return@detectDragGesturesAfterLongPress
                                        val height = itemHeights[ordered[currentIndex].id]
                                            ?: with(density) { 72.dp.toPx() }
                                        val margin = with(density) { 4.dp.toPx() }
                                        val shiftThreshold = height + margin

                                        dragOffsetY += drag.y

                                        if (dragOffsetY > shiftThreshold / 2f && currentIndex < ordered.lastIndex) {
                                            // Worked case: a 72dp row at density 2 gives a height
                                            // of 144px, plus a margin of 8px, so the threshold is
                                            // 152. An offset above 76 moves the row down one slot.
                                            val item = ordered.removeAt(currentIndex)
                                            ordered.add(currentIndex + 1, item)
                                            draggingIndex = currentIndex + 1
                                            // The offset is made relative to the new slot, so 80
                                            // becomes -72 and the row stays under the finger
                                            // instead of jumping.
                                            dragOffsetY -= shiftThreshold
                                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                                        } else if (dragOffsetY < -shiftThreshold / 2f && currentIndex > 0) {
                                            val item = ordered.removeAt(currentIndex)
                                            ordered.add(currentIndex - 1, item)
                                            draggingIndex = currentIndex - 1
                                            // Mirror of the downward case: an offset of -80
                                            // becomes 72 after moving up.
                                            dragOffsetY += shiftThreshold
                                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                                        }
                                    },
                                    onDragEnd = {
                                        draggingIndex = null
                                        dragOffsetY = 0f
                                        val latest = currentSymbols.associateBy { it.id }
                                        val kept = ordered.mapNotNull { latest[it.id] }
                                        ordered.clear()
                                        ordered.addAll(kept + currentSymbols.filter { s -> kept.none { it.id == s.id } })
                                        commitReorderIfNeeded()
                                    },
                                    onDragCancel = {
                                        // Also called when the rows' gesture restarts after the list changed: only a
                                        // drag under way is undone.
                                        if (draggingIndex != null) {
                                            // The display order returns to the latest symbols,
                                            // which drops any local moves not yet sent.
                                            ordered.clear()
                                            ordered.addAll(currentSymbols)
                                        }
                                        draggingIndex = null
                                        dragOffsetY = 0f
                                    }
                                )
                            }
                            .animateItem(fadeInSpec = null, fadeOutSpec = null, placementSpec = spring(stiffness = Spring.StiffnessMediumLow))

                        // A row whose id has not been seeded yet counts as enabled.
                        val autoEnabled = autoUpdateEnabled[symbol.id] ?: true

                        // Tapping a row opens the form for that symbol. The toggle updates the map
                        // and the store together. Delete only marks the symbol; the dialog below
                        // asks for confirmation before onDelete is called.
                        SymbolRow(
                            symbol = symbol,
                            isManageMode = false,
                            showReorderHandle = false,
                            showDeleteButton = true,
                            autoUpdateEnabled = autoEnabled,
                            viewMode = listViewMode,
                            modifier = dragModifier,
                            onClick = {
                                editingSymbol = symbol
                                showSymbolForm = true
                            },
                            onToggleAutoUpdate = { enabled ->
                                autoUpdateEnabled[symbol.id] = enabled
                                uiStore.setAutoUpdateDisabled(symbol.id, !enabled)
                            },
                            onDelete = { pendingDelete = symbol }
                        )
                    }

                }
            }

            // Clearing editingSymbol first stops the form from keeping the last symbol that was
            // tapped.
            Button(
                onClick = { editingSymbol = null; showSymbolForm = true },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp)
            ) {
                Icon(Icons.Default.Add, contentDescription = null)
                Spacer(Modifier.width(6.dp))
                Text(stringResource(R.string.trading_new_symbol))
            }

            Spacer(Modifier.height(4.dp))
        }
    }

    // editingSymbol is null when opened from the add button and the tapped symbol when opened from
    // a row. Save goes to onCreate and update to onUpdate, and each closes the form only on a
    // blank reply.
    if (showSymbolForm) {
        SymbolFormSheet(
            symbol = editingSymbol,
            groups = groups,
            onDismiss = { showSymbolForm = false },
            onSave = { req -> onCreate(req) { msg -> if (msg.isBlank()) showSymbolForm = false else onMessage(msg) } },
            onUpdate = { id, req -> onUpdate(id, req) { msg -> if (msg.isBlank()) showSymbolForm = false else onMessage(msg) } }
        )
    }

    // The dialog stays up while pendingDelete is set. Confirm clears it only on a blank reply, and
    // a failure is shown with the dialog still open. Dismiss and cancel clear it without calling
    // onDelete.
    pendingDelete?.let { target ->
        AlertDialog(
            onDismissRequest = { pendingDelete = null },
            title = { Text(stringResource(R.string.confirm_delete_title)) },
            text = { Text("确定删除「${target.name}」及其全部交易记录吗？") },
            confirmButton = {
                HapticTextButton(
                    onClick = {
                        onDelete(target) { msg ->
                            if (msg.isBlank()) pendingDelete = null else onMessage(msg)
                        }
                    }
                ) {
                    Text(stringResource(R.string.delete), color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = {
                HapticTextButton(onClick = { pendingDelete = null }) {
                    Text(stringResource(R.string.cancel))
                }
            }
        )
    }
}
