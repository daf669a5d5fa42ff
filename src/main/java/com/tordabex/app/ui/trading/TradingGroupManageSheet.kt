/*
 * Shows a half-screen sheet for managing trading groups: creating one from a text field, renaming
 * and deleting through dialogs, and reordering rows by long-press dragging a handle. The incoming
 * groups list is copied into a local ordered list, which the drag code mutates in place, and a
 * launched effect resyncs it from groups whenever no drag is active. Each action hands its
 * arguments plus a completion callback to the caller, and every message that callback receives is
 * forwarded to onMessage. A reorder is sent only on drag end, and only when the final id order
 * differs from the incoming one.
 */
package com.tordabex.app.ui.trading

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.tordabex.app.data.model.TradingGroup
import com.tordabex.app.ui.components.HalfScreenSheet
import com.tordabex.app.ui.components.HapticTextButton
import com.tordabex.app.ui.theme.AppColors
import com.tordabex.app.ui.theme.appTextFieldColors
import kotlin.math.abs

/**
 * Each of onCreate, onUpdate, onDelete and onReorder receives its inputs plus a callback taking a
 * result message; the sheet reacts to that message (clearing the field, closing a dialog) only
 * after the callback runs, not when the button is pressed.
 */
@Composable
fun TradingGroupManageSheet(
    groups: List<TradingGroup>,
    onDismiss: () -> Unit,
    onCreate: (String, (String) -> Unit) -> Unit,
    onUpdate: (String, String, (String) -> Unit) -> Unit,
    onDelete: (String, (String) -> Unit) -> Unit,
    onReorder: (List<String>, (String) -> Unit) -> Unit,
    onMessage: (String) -> Unit,
) {
    // Text typed for a new group; cleared only when the create callback reports a message with the
    // prefix checked below.
    var draftName by remember { mutableStateOf("") }
    // Group whose rename dialog is open, or null when no rename dialog is shown.
    var editing by remember { mutableStateOf<TradingGroup?>(null) }
    var editName by remember { mutableStateOf("") }
    // Group awaiting delete confirmation; non-null shows the delete dialog.
    var pendingDelete by remember { mutableStateOf<TradingGroup?>(null) }
    // Local copy of groups that drag gestures reorder in place, so rows move immediately without
    // waiting for the caller.
    val ordered = remember { mutableStateListOf<TradingGroup>() }
    // Index in ordered of the row being dragged, or null when no drag is active; it follows the
    // row as it is swapped.
    var dragIndex by remember { mutableStateOf<Int?>(null) }
    // Vertical distance of the dragged row from its current slot, in pixels; reset to zero at drag
    // start and end.
    var dragOffset by remember { mutableFloatStateOf(0f) }
    // Measured height of each row by group id, used as the swap threshold for the neighbour row.
    val heights = remember { mutableStateMapOf<String, Float>() }
    val haptics = LocalHapticFeedback.current
    // Always holds the latest groups argument, so the long-lived drag cancel handler restores from
    // current data rather than a value captured when its block started.
    val currentGroups by rememberUpdatedState(groups)
    // The groups list last copied into ordered; comparing against it skips a resync when the same
    // list arrives again.
    var syncedGroups by remember { mutableStateOf<List<TradingGroup>?>(null) }
    // Hash of the id sequence, used as a pointerInput key so every row's gesture block restarts
    // after a resync changes ids or their order.
    var lastGroupFingerprint by remember { mutableIntStateOf(0) }
    LaunchedEffect(groups, dragIndex == null) {
        // Skip resyncing while a drag is in progress, so a list update arriving mid-gesture cannot
        // overwrite the local order under the finger. Once the drag ends, this effect runs again
        // and applies any update to groups that was skipped.
        if (dragIndex != null || groups == syncedGroups) return@LaunchedEffect
        // Replace the whole local order with the incoming list, discarding any local order that
        // was never committed.
        ordered.clear()
        ordered.addAll(groups)
        syncedGroups = groups
        lastGroupFingerprint = groups.map { it.id }.hashCode()
    }
    HalfScreenSheet(onDismiss = onDismiss, title = "分组管理", heightFraction = 0.72f) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            OutlinedTextField(
                value = draftName,
                onValueChange = { draftName = it },
                label = { Text("新建分组") },
                modifier = Modifier.weight(1f),
                singleLine = true,
                colors = appTextFieldColors(),
            )
            HapticTextButton(
                onClick = {
                    onCreate(draftName) { msg ->
                        onMessage(msg)
                        if (msg.startsWith("分组已添加")) draftName = ""
                    }
                },
            ) { Text("新增") }
        }
        // With no groups only a hint is shown; otherwise a drag hint is followed by one row per
        // group.
        if (ordered.isEmpty()) {
            Text("暂无分组，新增后可在添加标的时多选绑定", color = AppColors.muted, style = MaterialTheme.typography.bodyMedium)
        } else {
            Text("按住左侧横线拖动可调整顺序", color = AppColors.muted, style = MaterialTheme.typography.bodySmall)
            ordered.forEachIndexed { index, group ->
                key(group.id) {
                    // Compared against the composed index, so after a swap the row that recomposes
                    // at the new index is the one drawn as lifted.
                    val isDragging = dragIndex == index
                    // The dragged row is raised above its siblings and offset by dragOffset in the
                    // graphics layer, so moving it does not relayout the column.
                    val rowModifier = Modifier
                        .fillMaxWidth()
                        .zIndex(if (isDragging) 1f else 0f)
                        .onGloballyPositioned { coords -> heights[group.id] = coords.size.height.toFloat() }
                        .graphicsLayer {
                            if (isDragging) {
                                translationY = dragOffset
                                shadowElevation = 8f
                                scaleX = 1.02f
                                scaleY = 1.02f
                            }
                        }
                    Box(
                        modifier = rowModifier,
                        contentAlignment = Alignment.TopStart,
                    ) {
                        Surface(
                            modifier = Modifier.fillMaxWidth(),
                            shape = MaterialTheme.shapes.medium,
                            color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f),
                        ) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Icon(
                                    imageVector = Icons.Default.Menu,
                                    contentDescription = "拖动排序",
                                    modifier = Modifier
                                        .padding(start = 8.dp)
                                        .pointerInput(group.id, lastGroupFingerprint) {
                                            // onDragStart looks the index up by id rather
                                            // than using the composed index. This long-lived block
                                            // may have been created before earlier swaps moved
                                            // this row.
                                            detectDragGesturesAfterLongPress(
                                                onDragStart = {
                                                    dragIndex = ordered.indexOfFirst { it.id == group.id }
                                                    dragOffset = 0f
                                                    haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                                                },
                                                onDrag = { change, amount ->
                                                    change.consume()
                                                    val from = dragIndex ?: return@detectDragGesturesAfterLongPress
                                                    dragOffset += amount.y
                                                    val target = when {
                                                        // Example: from = 2 with lastIndex 4 and dragOffset
                                                        // = +31 gives target 3; with a neighbour height of
                                                        // 60, 31 > 30 triggers the swap below.
                                                        dragOffset > 0f && from < ordered.lastIndex -> from + 1
                                                        // Dragging up at index 0 or down at the last index
                                                        // leaves no target, so the offset keeps growing but
                                                        // no swap happens.
                                                        dragOffset < 0f && from > 0 -> from - 1
                                                        else -> return@detectDragGesturesAfterLongPress
                                                    }
                                                    // Swap with the neighbour once dragged past half of its height
                                                    val neighbourHeight = heights[ordered[target].id]
                                                        ?: return@detectDragGesturesAfterLongPress
                                                    if (abs(dragOffset) > neighbourHeight / 2f) {
                                                        // Moves the dragged item to the neighbour's slot;
                                                        // since target is adjacent to from, this is a single
                                                        // swap.
                                                        ordered.add(target, ordered.removeAt(from))
                                                        dragIndex = target
                                                        // Rebases the offset on the new slot so the row
                                                        // stays under the finger: in the example, 31 - 60 =
                                                        // -29.
                                                        dragOffset += if (target > from) -neighbourHeight else neighbourHeight
                                                    }
                                                },
                                                onDragEnd = {
                                                    dragIndex = null
                                                    dragOffset = 0f
                                                    commitReorderIfNeeded(ordered, groups, onReorder, onMessage)
                                                },
                                                onDragCancel = {
                                                    // A cancelled drag restores the order from before it, as DragCancelHandler does;
                                                    // a restart of the gesture after the list changed is no drag.
                                                    if (dragIndex != null) {
                                                        // Only a drag that actually started rolls back;
                                                        // ordered is rebuilt from the latest groups.
                                                        ordered.clear()
                                                        ordered.addAll(currentGroups)
                                                    }
                                                    dragIndex = null
                                                    dragOffset = 0f
                                                },
                                            )
                                        },
                                )
                                // Name takes the remaining width and is cut to one line with an
                                // ellipsis, keeping the handle and buttons visible.
                                Text(
                                    text = group.name,
                                    modifier = Modifier
                                        .weight(1f)
                                        .padding(horizontal = 8.dp, vertical = 10.dp),
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                )
                                // Copies the current name into the edit field, so the dialog opens
                                // pre-filled.
                                HapticTextButton(
                                    onClick = {
                                        editing = group
                                        editName = group.name
                                    },
                                ) { Text("改名") }
                                // Only marks the group; nothing is deleted until the dialog's
                                // confirm button is pressed.
                                HapticTextButton(onClick = { pendingDelete = group }) { Text("删除") }
                            }
                        }
                    }
                }
            }
        }
    }
    // The rename dialog stays open when the returned message lacks the checked prefix, so the user
    // can correct the name after reading the message.
    editing?.let { group ->
        AlertDialog(
            onDismissRequest = { editing = null },
            title = { Text("重命名分组") },
            text = {
                OutlinedTextField(
                    value = editName,
                    onValueChange = { editName = it },
                    label = { Text("分组名称") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    colors = appTextFieldColors(),
                )
            },
            confirmButton = {
                HapticTextButton(
                    onClick = {
                        onUpdate(group.id, editName) { msg ->
                            onMessage(msg)
                            if (msg.startsWith("分组已更新")) editing = null
                        }
                    },
                ) { Text("保存") }
            },
            dismissButton = {
                HapticTextButton(onClick = { editing = null }) { Text("取消") }
            },
        )
    }
    // The delete dialog closes after any message from the delete callback, whatever its content.
    pendingDelete?.let { group ->
        AlertDialog(
            onDismissRequest = { pendingDelete = null },
            title = { Text("删除分组") },
            text = { Text("删除分组「${group.name}」后，标的不会删除，仅解除关联。") },
            confirmButton = {
                HapticTextButton(
                    onClick = {
                        onDelete(group.id) { msg ->
                            onMessage(msg)
                            pendingDelete = null
                        }
                    },
                ) { Text("删除") }
            },
            dismissButton = {
                HapticTextButton(onClick = { pendingDelete = null }) { Text("取消") }
            },
        )
    }
}

/**
 * Send the new id order only when it differs from the id order of groups. A drop back in the
 * starting place sends nothing.
 */
internal fun commitReorderIfNeeded(
    ordered: List<TradingGroup>,
    original: List<TradingGroup>,
    onReorder: (List<String>, (String) -> Unit) -> Unit,
    onMessage: (String) -> Unit,
) {
    // Compares ids only, so a group whose name changed but whose position did not still counts as
    // unchanged.
    val newIds = ordered.map { it.id }
    val oldIds = original.map { it.id }
    // List equality is element by element, so the same ids in the same order send nothing, even if
    // the lists are different instances.
    if (newIds == oldIds) return
    // The reorder result message goes straight to onMessage; the local order is kept until the
    // next resync from groups.
    onReorder(newIds) { msg -> onMessage(msg) }
}
