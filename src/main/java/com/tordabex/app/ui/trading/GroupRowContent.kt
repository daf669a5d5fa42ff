/*
 * Renders one trading group as a composable row with an optional drag handle, the group name, and
 * edit and delete buttons. The row keeps no state of its own. It reads and writes state holders
 * passed in by its parent, so its changes reach the parent's editing, editName, pendingDelete and
 * drag state. The handle passes all drag-related state to detectReorderDrag. The buttons only set
 * editing and editName, or pendingDelete. Whatever reads those states decides what happens next.
 */
package com.tordabex.app.ui.trading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DragHandle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.tordabex.app.data.model.TradingGroup
import com.tordabex.app.ui.components.HapticTextButton
import com.tordabex.app.ui.theme.AppColors

internal class GroupRowContent(
    private val ordered: SnapshotStateList<TradingGroup>,
    private val group: TradingGroup,
    private val orderFingerprint: MutableIntState,
    private val haptic: HapticFeedback,
    private val draggingIndex: MutableState<Int?>,
    private val dragOffsetY: MutableFloatState,
    private val groups: List<TradingGroup>,
    private val onReorder: (List<String>, (String) -> Unit) -> Unit,
    private val onMessage: (String) -> Unit,
    private val itemHeights: SnapshotStateMap<String, Float>,
    private val editing: MutableState<TradingGroup?>,
    private val editName: MutableState<String>,
    private val pendingDelete: MutableState<TradingGroup?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // 拖动手柄（仅多于 1 项时显示；pointerInput 以 group.id、ordered.size 与当前指纹为键，任一变化即重新附着手势）
            if (ordered.size > 1) {
                Icon(
                    Icons.Default.DragHandle,
                    contentDescription = "拖动排序",
                    modifier = Modifier
                        .size(28.dp)
                        .pointerInput(group.id, ordered.size, orderFingerprint.intValue) {
                            // The row does not use groups, onReorder, onMessage or itemHeights
                            // itself. It passes them on here untouched, together with the shared
                            // draggingIndex and dragOffsetY holders.
                            detectReorderDrag(
                                haptic, ordered, group,
                                draggingIndex, dragOffsetY,
                                groups, onReorder, onMessage, itemHeights,
                            )
                        },
                    tint = AppColors.muted,
                )
            }
            // weight(1f) gives the name column all the width left after the handle and the two
            // buttons, which pushes the buttons to the end of the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    group.name,
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.Medium,
                )
            }
            // remember(group) keeps one StartEditGroup per group value across recompositions, so
            // onClick changes identity only when the group changes. editing and editName are not
            // keys, so they must stay the same holders for the life of this row.
            HapticTextButton(onClick = remember(group) { StartEditGroup(group, editing, editName) }) {
                Text("编辑")
            }
            // Deletion is only requested here. The group is recorded in pendingDelete, and nothing
            // is removed by this row.
            HapticTextButton(onClick = remember(group) { RequestDeleteGroup(group, pendingDelete) }) {
                Text(
                    "删除",
                    color = MaterialTheme.colorScheme.error,
                )
            }
        }
    }
}
