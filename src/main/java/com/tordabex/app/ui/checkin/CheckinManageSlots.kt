/*
 * Supplies the small composables of the check-in management page: the top-bar title and back icon,
 * a hint line, button and dialog labels, and one list row per CheckinItem. A row reports edits
 * through onEdit and asks for deletion by writing its item into a shared MutableState.
 * CheckinManageRows passes that same holder on to the list content so it can also drive a
 * confirmation dialog. Nothing in this file removes an item itself.
 */
package com.tordabex.app.ui.checkin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import com.tordabex.app.data.model.CheckinItem
import com.tordabex.app.domain.CheckinLabels
import com.tordabex.app.domain.CheckinStats
import com.tordabex.app.ui.components.HapticIconButton
import com.tordabex.app.ui.components.HapticTextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.tordabex.app.ui.theme.AppColors

// Shared composables used by the check-in management page.

    // Top bar title
    @Composable
    internal fun CheckinManageTitle() {
        Text("打卡管理", fontWeight = FontWeight.SemiBold)
    }

    // Top bar back navigation icon
    @Composable
    internal fun CheckinManageNavigation(onBack: () -> Unit) {
        HapticIconButton(onClick = onBack) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
        }
    }

    // Hint shown above the plan list
    @Composable
    internal fun checkinManageHeader() {
        // The hint warns that deleting a plan also clears its check-in records. It spans the full
        // width and has 4dp below it to sit apart from the first row.
        val bodySmall = MaterialTheme.typography.bodySmall
        val muted = AppColors.muted
        Text(
            "可编辑或删除计划；删除会一并清除相关打卡记录",
            modifier = Modifier.fillMaxWidth().padding(bottom = 4.dp),
            color = muted,
            style = bodySmall
        )
    }

    // "Edit" button label
    @Composable
    internal fun CheckinManageEditLabel() {
        Text("编辑")
    }

    // "Delete" button label, also the confirm button of the delete dialog
    @Composable
    internal fun CheckinManageConfirmLabel() {
        Text("删除")
    }

    @Composable
    internal fun CheckinManageDismissLabel() {
        Text("取消")
    }

    @Composable
    internal fun CheckinManageDialogTitle() {
        Text("删除计划")
    }

    // "Add plan" button content
    @Composable
    internal fun RowScope.CheckinManageCreateLabel() {
        // As a RowScope extension it can only be placed inside a Row, such as a button's content,
        // where the icon, the 6dp gap and the text line up side by side.
        Icon(Icons.Default.Add, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(6.dp))
        Text("新增计划")
    }

    /**
     * Prefixes the id with "m-", so the key is a String. LazyColumn rejects two rows with equal
     * keys, so item ids must be unique within one list.
     */
    internal fun checkinItemKey(item: CheckinItem): Any = "m-" + item.id

    /** One row of the manage list: name, schedule and the edit and delete buttons. */
    @Composable
    internal fun checkinItemContent(
        item: CheckinItem,
        onEdit: (CheckinItem) -> Unit,
        pendingDelete: MutableState<CheckinItem?>,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 16.dp, top = 8.dp, bottom = 8.dp, end = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the text column the width left after the two buttons, so long names
            // wrap instead of pushing the buttons off the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(item.name, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                // Joins the schedule, available-time and execution-count labels with " · ". A
                // blank schedule label is turned into null, and listOfNotNull drops every null
                // part, so no empty segment or stray separator appears.
                Text(
                    listOfNotNull(
                        CheckinLabels.friendlyScheduleLabel(item).ifBlank { null },
                        CheckinStats.formatAvailableTimeLabel(item.availableTime),
                        CheckinLabels.executionCountBadge(item.scheduleType, item.executionCount),
                    ).joinToString(" · "),
                    style = MaterialTheme.typography.bodySmall,
                    color = AppColors.muted,
                )
            }
            HapticTextButton(onClick = { onEdit(item) }) { CheckinManageEditLabel() }
            // Delete only records the item in pendingDelete and leaves the removal to whoever
            // observes that state. A tap on another row before confirming replaces the pending
            // item.
            HapticTextButton(onClick = { pendingDelete.value = item }) { CheckinManageConfirmLabel() }
        }
    }

    /** The manage list's rows, given the same pendingDelete state that drives the dialog. */
    internal fun LazyListScope.CheckinManageRows(
        items: List<CheckinItem>,
        onEditItem: (CheckinItem) -> Unit,
        pendingDelete: MutableState<CheckinItem?>,
    ) = CheckinManageListContent(items, onEditItem, pendingDelete)(this)
