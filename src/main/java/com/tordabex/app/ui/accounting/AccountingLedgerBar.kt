/*
 * A ledger switcher for the title bar, plus the sheets and dialogs it opens. The selector and the
 * overlays are separate composables that share one AccountingLedgerBarController. The selector's
 * menu sets the controller's flags, and AccountingLedgerBarOverlays draws the add sheet, the
 * manage sheet and the delete confirmation while those flags are set. Both read the ledgers and
 * the active ledger id from the same AccountingViewModel.uiState. Creating, renaming and deleting
 * all go through that view model, with relays built from onShowMessage.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.tordabex.app.data.model.AccountingLedger
import com.tordabex.app.ui.components.HalfScreenSheet
import com.tordabex.app.ui.components.HapticButton
import com.tordabex.app.ui.components.HapticTextButton
import com.tordabex.app.ui.components.OverlayBackHandler
import com.tordabex.app.ui.components.clickableWithHaptic
import com.tordabex.app.ui.theme.AppColors

/** Flags the title selector sets and AccountingLedgerBarOverlays reads; pass the same instance to both. */
class AccountingLedgerBarController {
    /**
     * Backed by mutableStateOf, so any composable reading these flags recomposes when either side
     * changes them.
     */
    var showAddSheet by mutableStateOf(false)
    var showManageSheet by mutableStateOf(false)
    /** The ledger awaiting delete confirmation, or null. */
    var confirmDelete by mutableStateOf<AccountingLedger?>(null)
}

/**
 * remember without keys keeps one controller for as long as the caller stays in composition. It
 * must be hoisted to a common parent of the selector and the overlays for them to share it.
 */
@Composable
fun rememberAccountingLedgerBarController(): AccountingLedgerBarController =
    remember { AccountingLedgerBarController() }

/** Title-bar ledger switcher; its menu also opens the add and manage sheets through the controller. */
@Composable
fun AccountingLedgerTitleSelector(
    viewModel: AccountingViewModel,
    barController: AccountingLedgerBarController,
    modifier: Modifier = Modifier,
) {
    // collectAsState turns the view model's state flow into Compose state, so the title and the
    // menu follow changes to the ledgers.
    val uiState by viewModel.uiState.collectAsState()
    val ledgers = uiState.data?.ledgers.orEmpty()
    // Falls back to the placeholder when the active id matches no ledger in the list.
    val activeName = ledgers.firstOrNull { it.id == uiState.activeLedgerId }?.name ?: "选择账本"
    val expanded = remember { mutableStateOf(false) }
    // With no ledgers nothing is drawn, so the menu's add and manage entries cannot be reached
    // from here until a ledger exists.
    if (ledgers.isEmpty()) return

    // The Box anchors the DropdownMenu at the title row's top-start corner.
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(6.dp))
                .clickableWithHaptic { expanded.value = true }
                .padding(2.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // Long names are cut with an ellipsis at 132dp, so the title keeps a bounded width in
            // the bar.
            Text(
                text = activeName,
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.widthIn(max = 132.dp),
            )
            // The arrow turns 180 degrees while the menu is open.
            Icon(
                Icons.Default.KeyboardArrowDown,
                contentDescription = "切换账本",
                modifier = Modifier.size(20.dp).rotate(if (expanded.value) 180f else 0f),
                tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
            )
        }
        DropdownMenu(
            expanded = expanded.value,
            onDismissRequest = { expanded.value = false },
            modifier = Modifier.widthIn(min = 220.dp, max = 280.dp).background(MaterialTheme.colorScheme.surface),
        ) {
            // One item per ledger. The active ledger is bold, tinted primary and ticked.
            ledgers.forEach { ledger ->
                val selected = ledger.id == uiState.activeLedgerId
                DropdownMenuItem(
                    text = {
                        Text(
                            ledger.name,
                            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                            color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    },
                    onClick = SelectLedgerAction(viewModel, ledger, expanded),
                    leadingIcon = {
                        Box(Modifier.size(24.dp), contentAlignment = Alignment.Center) {
                            // The tick sits in a fixed 24dp box that every item has, so names stay
                            // aligned whether or not the tick is shown.
                            if (selected) Icon(Icons.Default.Check, null, Modifier.size(18.dp), tint = MaterialTheme.colorScheme.primary)
                        }
                    },
                )
            }
            HorizontalDivider(Modifier.padding(horizontal = 12.dp, vertical = 4.dp))
            // Both entries below close the menu and set a controller flag through actions built
            // from the controller and the expanded state.
            DropdownMenuItem(
                text = { Text("新建账本") },
                onClick = OpenAddSheetAction(barController, expanded),
                leadingIcon = { Icon(Icons.Default.Add, null, tint = MaterialTheme.colorScheme.primary) },
            )
            DropdownMenuItem(
                text = { Text("管理账本") },
                onClick = OpenManageSheetAction(barController, expanded),
                leadingIcon = { Icon(Icons.Default.Tune, null, tint = MaterialTheme.colorScheme.primary) },
            )
        }
    }
}

/** The add sheet, the manage sheet (rename, delete) and the delete confirmation of the ledger bar. */
@Composable
fun AccountingLedgerBarOverlays(
    viewModel: AccountingViewModel,
    controller: AccountingLedgerBarController,
    onShowMessage: (String) -> Unit,
) {
    val uiState by viewModel.uiState.collectAsState()
    val ledgers = uiState.data?.ledgers.orEmpty()
    // Defaults to 5 while uiState.data is null.
    val maxLedgers = uiState.data?.maxLedgersPerUser ?: 5

    // Pairs each controller flag with the lambda that clears it, in the order confirmation, add
    // sheet, manage sheet.
    OverlayBackHandler(
        (controller.confirmDelete != null) to { controller.confirmDelete = null },
        controller.showAddSheet to { controller.showAddSheet = false },
        controller.showManageSheet to { controller.showManageSheet = false },
    )

    // name is remembered inside this branch. It is therefore dropped when the sheet closes, and
    // the sheet reopens with an empty field.
    if (controller.showAddSheet) {
        val name = remember { mutableStateOf("") }
        HalfScreenSheet(
            onDismiss = { controller.showAddSheet = false },
            title = "新建账本",
            onConfirm = {
                if (name.value.isNotBlank()) {
                    // Blank names do nothing. Otherwise the trimmed name goes to createLedger with
                    // a relay built from onShowMessage and the controller, and the sheet is not
                    // closed here.
                    viewModel.createLedger(name.value.trim(), LedgerCreatedMessageRelay(onShowMessage, controller))
                }
            },
        ) {
            // This is only a notice, shown once the count reaches the limit, for example 5 ledgers
            // under the default limit of 5.
            if (ledgers.size >= maxLedgers) {
                Text("账本数量已达上限（$maxLedgers）", style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.error)
            }
            OutlinedTextField(
                value = name.value,
                onValueChange = AddLedgerNameSetter(name),
                label = { Text("账本名称") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }

    // All three states below live inside this branch, so closing the manage sheet clears the
    // new-name field and any rename in progress.
    if (controller.showManageSheet) {
        val newName = remember { mutableStateOf("") }
        val renaming = remember { mutableStateOf<AccountingLedger?>(null) }
        val renameValue = remember { mutableStateOf("") }
        HalfScreenSheet(onDismiss = { controller.showManageSheet = false }, title = "账本管理") {
            OutlinedTextField(
                value = newName.value,
                onValueChange = LedgerNewNameSetter(newName),
                label = { Text("新账本名称") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            // Creation from the manage sheet goes through AccountingCreateLedgerAction with the
            // typed newName, a separate path from the add sheet's confirm.
            HapticButton(
                onClick = LedgerCreateAction(AccountingCreateLedgerAction(viewModel, onShowMessage), newName),
                modifier = Modifier.fillMaxWidth(),
            ) { Text("添加") }
            if (ledgers.isEmpty()) {
                Text("暂无账本", style = MaterialTheme.typography.bodySmall, color = AppColors.muted)
            }
            // Each row gets the full ledger list, a callback that puts its ledger into
            // controller.confirmDelete, and the shared rename states.
            ledgers.forEach { ledger ->
                LedgerManageRow(ledger, ledgers, { controller.confirmDelete = it }, renaming, renameValue)()
            }
        }
        // A non-null renaming ledger opens the rename dialog on top of the sheet. Cancel and
        // outside dismissal both go through LedgerRenameCancel.
        val target = renaming.value
        if (target != null) {
            // LedgerRenameConfirm receives a lambda that calls updateLedger with an id and a name,
            // plus the target, the typed value and the renaming state.
            AlertDialog(
                onDismissRequest = LedgerRenameCancel(renaming),
                confirmButton = {
                    HapticTextButton(
                        onClick = LedgerRenameConfirm(
                            { id, name -> viewModel.updateLedger(id, name, LedgerUpdatedMessageRelay(onShowMessage)) },
                            target,
                            renameValue,
                            renaming,
                        ),
                    ) { Text("确定") }
                },
                dismissButton = { HapticTextButton(onClick = LedgerRenameCancel(renaming)) { Text("取消") } },
                title = { Text("重命名账本") },
                text = {
                    OutlinedTextField(
                        value = renameValue.value,
                        onValueChange = LedgerRenameValueChange(renameValue),
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                },
            )
        }
    }

    // Read into a local so the confirm click still has the ledger after confirmDelete is set to
    // null. This dialog sits outside both sheet branches, so it shows whether or not the manage
    // sheet is still open.
    val deleting = controller.confirmDelete
    if (deleting != null) {
        // The state is cleared before deleteLedger is called, so the dialog goes away at once
        // whatever the outcome.
        AlertDialog(
            onDismissRequest = { controller.confirmDelete = null },
            confirmButton = {
                HapticTextButton(onClick = {
                    controller.confirmDelete = null
                    viewModel.deleteLedger(deleting.id, LedgerDeletedMessageRelay(onShowMessage))
                }) { Text("删除") }
            },
            dismissButton = { HapticTextButton(onClick = { controller.confirmDelete = null }) { Text("取消") } },
            title = { Text("删除账本") },
            text = { Text("确定删除「${deleting.name}」及其全部流水、分类与模板吗？") },
        )
    }
}
