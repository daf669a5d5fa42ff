/*
 * Shows a management screen for check-in items that is driven entirely by its parameters. The
 * caller owns the list and carries out edits, deletions and creation through the callbacks. The
 * page keeps one piece of local state, the item awaiting delete confirmation. The rows share that
 * state holder with the dialog at the bottom, so a delete request becomes a confirmation step
 * before onDelete is called.
 */
package com.tordabex.app.ui.checkin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tordabex.app.data.model.CheckinItem
import com.tordabex.app.ui.components.HapticTextButton
import com.tordabex.app.ui.theme.AppColors

/**
 * 打卡事项管理页：列出全部打卡计划，含「新建计划」按钮 + 空状态；删除带确认弹窗。
 */
@OptIn(
    androidx.compose.material3.ExperimentalMaterial3Api::class,
    androidx.compose.foundation.ExperimentalFoundationApi::class,
    androidx.compose.ui.ExperimentalComposeUiApi::class,
)
@Composable
fun CheckinManagePage(
    items: List<CheckinItem>,
    onBack: () -> Unit,
    onEdit: (CheckinItem) -> Unit,
    onDelete: (CheckinItem) -> Unit,
    onCreate: () -> Unit,
) {
    // Holds the item whose deletion is awaiting confirmation, and null means no dialog is shown.
    // It uses remember, not rememberSaveable, so it survives recomposition but not a configuration
    // change, and an open dialog closes on rotation.
    val pendingDelete = remember { mutableStateOf<CheckinItem?>(null) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { CheckinManageTitle() },
                navigationIcon = { CheckinManageNavigation(onBack = onBack) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.95f)),
            )
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // When the list is empty the placeholder takes the list's place, so the create button
            // below stays reachable in both cases.
            if (items.isEmpty()) {
                // weight(1f) in both branches makes the middle area take all spare height, which
                // keeps the create button pinned to the bottom of the screen.
                Column(
                    modifier = Modifier.weight(1f).fillMaxWidth().padding(24.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Text("暂无计划事项", style = MaterialTheme.typography.titleMedium)
                    Text(
                        "点击下方按钮可新增打卡计划",
                        color = AppColors.muted,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            } else {
                LazyColumn(
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // The rows receive the state holder itself rather than a delete callback, so
                    // the dialog below opens for whatever item is written into it.
                    CheckinManageRows(
                        items = items,
                        onEditItem = onEdit,
                        pendingDelete = pendingDelete,
                    )
                }
            }

            Button(
                onClick = onCreate,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
            ) { CheckinManageCreateLabel() }
            Spacer(modifier = Modifier.height(4.dp))
        }
    }

    // 删除确认
    pendingDelete.value?.let { toDelete ->
        AlertDialog(
            onDismissRequest = { pendingDelete.value = null },
            confirmButton = {
                HapticTextButton(onClick = {
                    onDelete(toDelete)
                    pendingDelete.value = null
                }) {
                    // Confirming calls onDelete with the captured item and then clears the state.
                    // Tapping outside or pressing the dismiss button only clears it, so nothing is
                    // deleted.
                    CheckinManageConfirmLabel()
                }
            },
            dismissButton = { HapticTextButton(onClick = { pendingDelete.value = null }) { CheckinManageDismissLabel() } },
            title = { CheckinManageDialogTitle() },
            text = { Text("确定删除「${toDelete.name}」及其全部记录吗？") },
        )
    }
}
