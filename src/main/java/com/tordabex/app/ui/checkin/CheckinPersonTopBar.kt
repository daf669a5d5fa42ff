/*
 * Builds the person switcher in the check-in top bar, along with the sheets and dialogs it opens.
 * The title selector reads the person list and active id from the view model and shows them in a
 * dropdown. Picking a person calls the view model directly, while the add and manage actions only
 * set flags on a shared CheckinPersonBarController. CheckinPersonBarOverlays reads those flags and
 * shows the matching sheet or delete dialog. For the menu actions to open anything, both
 * composables must receive the same controller instance.
 */
package com.tordabex.app.ui.checkin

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
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.tordabex.app.data.model.CheckinPerson
import com.tordabex.app.ui.components.HalfScreenSheet
import com.tordabex.app.ui.components.HapticButton
import com.tordabex.app.ui.components.HapticTextButton
import com.tordabex.app.ui.components.OverlayBackHandler
import com.tordabex.app.ui.components.clickableWithHaptic
import com.tordabex.app.ui.theme.AppColors

/**
 * Keeps one controller for as long as this call site stays in composition. Create it once and pass
 * it to both the title selector and the overlays, because they talk only through its flags.
 */
@Composable
fun rememberCheckinPersonBarController(): CheckinPersonBarController =
    remember { CheckinPersonBarController() }

/**
 * Shows the active person's name as a tappable title that opens the switch/add/manage menu. It
 * writes to the controller and never reads it.
 */
@Composable
fun CheckinPersonTitleSelector(
    viewModel: CheckinViewModel,
    controller: CheckinPersonBarController,
    modifier: Modifier = Modifier,
) {
    val uiState by viewModel.uiState.collectAsState()
    // A null data payload (for example before loading) is treated the same as an empty list.
    val persons = uiState.data?.persons.orEmpty()
    // If activePersonId matches none of the listed persons, or is null, a fallback prompt label is
    // shown instead of a name.
    val activeName = persons.firstOrNull { it.id == uiState.activePersonId }?.name ?: "选择人员"
    // Menu open state is local to this composable, so it is lost when the selector leaves
    // composition.
    var expanded by remember { mutableStateOf(false) }

    // With no persons nothing is drawn at all, so the add and manage entries cannot be reached
    // from this selector until at least one person exists.
    if (persons.isEmpty()) return

    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // Tapping anywhere on the name or arrow row opens the menu; the clip makes the ripple
        // follow the 6dp rounded corners.
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(6.dp))
                .clickableWithHaptic { expanded = true }
                .padding(horizontal = 2.dp, vertical = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // Long names are held to one line of at most 132dp and end with an ellipsis, so the
            // title cannot push other top-bar content aside.
            Text(
                text = activeName,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Normal,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.widthIn(max = 132.dp),
            )
            // The arrow turns 180° while the menu is open, which makes it point up.
            Icon(
                imageVector = Icons.Default.KeyboardArrowDown,
                contentDescription = "切换人员",
                modifier = Modifier.size(20.dp).rotate(if (expanded) 180f else 0f),
                tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
            )
        }

        // Dismissing (tapping outside or pressing back) only closes the menu and changes no
        // selection.
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            modifier = Modifier
                .widthIn(min = 220.dp, max = 280.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(MaterialTheme.colorScheme.surface),
        ) {
            // Each person gets one row. The menu closes before selectPerson is called, and the
            // selected mark comes from the same activePersonId comparison used for the title.
            persons.forEach { person ->
                PersonDropdownItem(
                    label = person.name,
                    selected = person.id == uiState.activePersonId,
                    onClick = {
                        expanded = false
                        viewModel.selectPerson(person.id)
                    },
                )
            }
            HorizontalDivider(
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
                color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.6f),
            )
            // Only raises the controller flag. The sheet itself is drawn by
            // CheckinPersonBarOverlays, which must be in composition for this to have any effect.
            PersonActionItem(
                label = "新增人员",
                icon = Icons.Default.Add,
                onClick = {
                    expanded = false
                    controller.showAddPersonSheet = true
                },
            )
            PersonActionItem(
                label = "管理人员",
                icon = Icons.Default.Tune,
                onClick = {
                    expanded = false
                    controller.showManagePersonSheet = true
                },
            )
        }
    }
}

/**
 * A person row that is highlighted in bold primary colour and shows a check when selected.
 */
@Composable
private fun PersonDropdownItem(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    DropdownMenuItem(
        text = {
            Text(
                text = label,
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        },
        onClick = onClick,
        leadingIcon = {
            Box(modifier = Modifier.size(24.dp), contentAlignment = Alignment.Center) {
                // The 24dp box is always kept, even with no check, so every name starts at the
                // same x position whether or not it is selected.
                if (selected) {
                    Icon(
                        imageVector = Icons.Default.Check,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = MaterialTheme.colorScheme.primary,
                    )
                }
            }
        },
        contentPadding = androidx.compose.foundation.layout.PaddingValues(horizontal = 16.dp, vertical = 6.dp),
    )
}

/**
 * A menu row with a leading primary-tinted icon, used for the add and manage actions below the
 * divider.
 */
@Composable
private fun PersonActionItem(
    label: String,
    icon: ImageVector,
    onClick: () -> Unit,
) {
    DropdownMenuItem(
        text = {
            Text(
                text = label,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface,
            )
        },
        onClick = onClick,
        leadingIcon = {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
        },
        contentPadding = androidx.compose.foundation.layout.PaddingValues(horizontal = 16.dp, vertical = 6.dp),
    )
}

/**
 * Draws whichever overlays the controller flags ask for: the add sheet, the manage sheet and the
 * delete confirmation. It turns view-model results into either closing the overlay or calling
 * onShowMessage with an error. A blank error message is replaced with a fixed fallback text for
 * each action.
 */
@Composable
fun CheckinPersonBarOverlays(
    viewModel: CheckinViewModel,
    controller: CheckinPersonBarController,
    onShowMessage: (String) -> Unit,
) {
    val uiState by viewModel.uiState.collectAsState()
    val persons = uiState.data?.persons.orEmpty()

    // Each pair couples an open condition with the action that clears it. The delete confirmation
    // comes first and can be open on top of the manage sheet.
    OverlayBackHandler(
        (controller.confirmDelete != null) to { controller.confirmDelete = null },
        controller.showAddPersonSheet to { controller.showAddPersonSheet = false },
        controller.showManagePersonSheet to { controller.showManagePersonSheet = false },
    )

    // The add sheet closes only when createPerson reports success. On error it stays open with the
    // typed name so the user can retry.
    if (controller.showAddPersonSheet) {
        AddPersonSheet(
            onDismiss = { controller.showAddPersonSheet = false },
            onCreate = { name ->
                viewModel.createPerson(name) { msg, isError ->
                    if (isError) onShowMessage(msg.ifBlank { "创建失败" })
                    else controller.showAddPersonSheet = false
                }
            },
            personCount = persons.size,
            maxPersons = uiState.data?.maxPersonsPerUser ?: 5,
        )
    }

    // Here creating and renaming leave the sheet open, and only failures are reported. Deleting
    // does not call the view model yet; it only sets confirmDelete, which opens the dialog below.
    if (controller.showManagePersonSheet) {
        PersonManageSheet(
            persons = persons,
            maxPersons = uiState.data?.maxPersonsPerUser ?: 5,
            onDismiss = { controller.showManagePersonSheet = false },
            onCreate = { name ->
                viewModel.createPerson(name) { msg, isError ->
                    if (isError) onShowMessage(msg.ifBlank { "创建失败" })
                }
            },
            onUpdate = { personId, name ->
                viewModel.updatePerson(personId, name) { msg, isError ->
                    if (isError) onShowMessage(msg.ifBlank { "更新失败" })
                }
            },
            onDelete = { person ->
                controller.confirmDelete = person
            },
        )
    }

    // Copying the value to a local lets the smart cast work. It also ties the confirm lambda to
    // this person, even if confirmDelete changes before the click.
    val deleting = controller.confirmDelete
    if (deleting != null) {
        // The dialog stays up until deletePerson calls back. The callback clears confirmDelete on
        // success and on failure alike, so the dialog closes either way.
        AlertDialog(
            onDismissRequest = { controller.confirmDelete = null },
            confirmButton = {
                HapticTextButton(
                    onClick = {
                        viewModel.deletePerson(deleting.id) { msg, isError ->
                            controller.confirmDelete = null
                            if (isError) onShowMessage(msg.ifBlank { "删除失败" })
                        }
                    },
                ) { Text("删除") }
            },
            dismissButton = {
                HapticTextButton(onClick = { controller.confirmDelete = null }) { Text("取消") }
            },
            title = { androidx.compose.material3.Text("删除人员") },
            text = {
                androidx.compose.material3.Text(
                    "确定删除「${deleting.name}」及其全部打卡计划与记录吗？",
                )
            },
        )
    }
}

/**
 * Sheet for one new name. It does not close itself and relies on the caller to clear its flag
 * after a successful create.
 */
@Composable
private fun AddPersonSheet(
    onDismiss: () -> Unit,
    onCreate: (String) -> Unit,
    personCount: Int,
    maxPersons: Int,
) {
    var name by remember { mutableStateOf("") }
    // For example, personCount 5 with maxPersons 5 gives atLimit true, which shows the warning,
    // disables the field and makes confirm a no-op.
    val atLimit = personCount >= maxPersons
    // Blank input is ignored, and surrounding whitespace is trimmed before the name is passed on.
    val confirm = {
        if (!atLimit && name.isNotBlank()) onCreate(name.trim())
    }
    HalfScreenSheet(
        onDismiss = onDismiss,
        title = "添加人员",
        onConfirm = confirm,
    ) {
        if (atLimit) {
            Text(
                "打卡人员数量已达上限（$maxPersons）",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.error,
            )
        }
        OutlinedTextField(
            value = name,
            onValueChange = { name = it },
            enabled = !atLimit,
            label = { Text("姓名") },
            placeholder = { Text("请输入姓名") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * Lists persons with rename and delete controls and includes an inline add field. The new-name and
 * rename state live here. Deletion is only forwarded through onDelete, and the confirmation
 * happens in the caller.
 */
@Composable
private fun PersonManageSheet(
    persons: List<CheckinPerson>,
    maxPersons: Int,
    onDismiss: () -> Unit,
    onCreate: (String) -> Unit,
    onUpdate: (String, String) -> Unit,
    onDelete: (CheckinPerson) -> Unit,
) {
    var newName by remember { mutableStateOf("") }
    var editingPerson by remember { mutableStateOf<CheckinPerson?>(null) }
    var editName by remember { mutableStateOf("") }
    // The limit is checked against the list passed in, so it updates once the view model publishes
    // the new person.
    val atLimit = persons.size >= maxPersons

    HalfScreenSheet(
        onDismiss = onDismiss,
        title = "人员管理",
        onConfirm = null,
    ) {
        if (atLimit) {
            Text(
                "打卡人员数量已达上限（$maxPersons）",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error,
            )
        }
        OutlinedTextField(
            value = newName,
            onValueChange = { newName = it },
            label = { Text("新人员姓名") },
            singleLine = true,
            enabled = !atLimit,
            modifier = Modifier.fillMaxWidth(),
        )
        // The field is cleared right after onCreate is handed the trimmed name, before any result
        // comes back. A failed create therefore leaves an empty field.
        HapticButton(
            onClick = {
                if (newName.isNotBlank()) {
                    onCreate(newName.trim())
                    newName = ""
                }
            },
            enabled = !atLimit,
            modifier = Modifier.fillMaxWidth(),
        ) { Text("添加") }

        if (persons.isEmpty()) {
            Text("暂无人员", style = MaterialTheme.typography.bodySmall, color = AppColors.muted)
        } else {
            persons.forEach { person ->
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp),
                    color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f),
                    shape = RoundedCornerShape(8.dp),
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The last remaining person cannot be deleted
                        if (persons.size > 1) {
                            // Only reports the person upward; nothing is removed until the
                            // caller's confirmation dialog is accepted.
                            IconButton(onClick = { onDelete(person) }) {
                                Icon(Icons.Default.Delete, contentDescription = "删除")
                            }
                        }
                        Text(
                            person.name,
                            modifier = Modifier.weight(1f),
                            style = MaterialTheme.typography.bodyLarge,
                        )
                        // Opens the rename dialog, starting from the current name.
                        HapticTextButton(
                            onClick = {
                                editingPerson = person
                                editName = person.name
                            },
                        ) { Text("重命名") }
                    }
                }
            }
        }
    }

    // The rename dialog is composed after the sheet content, so it appears above it. The local val
    // gives a stable non-null person for the confirm lambda.
    val renaming = editingPerson
    if (renaming != null) {
        AlertDialog(
            onDismissRequest = { editingPerson = null },
            confirmButton = {
                HapticTextButton(
                    onClick = {
                        if (editName.isNotBlank()) {
                            // The dialog closes right away, without waiting for onUpdate's result.
                            // A blank entry also closes it, leaving the name unchanged.
                            onUpdate(renaming.id, editName.trim())
                        }
                        editingPerson = null
                    },
                ) { Text("确定") }
            },
            dismissButton = {
                HapticTextButton(onClick = { editingPerson = null }) { Text("取消") }
            },
            title = { androidx.compose.material3.Text("重命名人员") },
            text = {
                OutlinedTextField(
                    value = editName,
                    onValueChange = { editName = it },
                    label = { Text("姓名") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
            },
        )
    }
}
