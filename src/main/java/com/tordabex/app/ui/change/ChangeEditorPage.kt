/*
 * Edits a track's name and its ordered list of item definitions. `ChangeEditorPage` seeds the name
 * and the rows from the existing track or else the template, through `editableItems`. Rows can
 * then be dragged by their handle, toggled for the home screen, or opened in `ChangeItemDefSheet`.
 * The sheet keeps its own draft state; `tryConfirm` checks it and calls `onApply`, which writes
 * into the edited row or appends a new one. `trySetShowOnHome` enforces the home-screen limits
 * both in the sheet and for the row switch. Saving passes the rows to `vm.saveTrack` and then
 * either shows the error or calls `finishSaveTrack` with the returned id.
 */
package com.tordabex.app.ui.change

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DragHandle
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.tordabex.app.data.model.ChangeTrack
import com.tordabex.app.data.model.ChangeTrackTemplate
import com.tordabex.app.domain.ChangeFormatters
import com.tordabex.app.ui.components.FormBottomSaveBar
import com.tordabex.app.ui.components.HapticTextButton
import com.tordabex.app.ui.components.clickableWithHaptic
import com.tordabex.app.ui.components.showSoftToast
import com.tordabex.app.ui.theme.AppColors
import kotlinx.coroutines.CoroutineScope

/**
 * The full type set, offered only for rows that have no id yet.
 */
private val ALL_ITEM_TYPES = listOf("number", "text_line", "text", "select", "multi_select", "image")

/** Types an existing item may be turned into (see the sheet's conversion hint); a new item may take any. */
private fun allowedItemTypes(item: EditableChangeItem?): List<String> = when {
    // A row without an id has never been saved, so any type is allowed. A saved "number" item may
    // become "text_line" or "text" but not "select". Types with no branch, such as "image" or
    // "multi_select", can only stay as they are.
    item?.id == null -> ALL_ITEM_TYPES
    else -> when (item.itemType) {
        "number" -> listOf("number", "text_line", "text")
        "text_line" -> listOf("text_line", "text", "select")
        "text" -> listOf("text_line", "text")
        "select" -> listOf("select", "text_line")
        else -> listOf(item.itemType)
    }
}

/** Editor of a track's name and item definitions: new (blank or from a template) or an existing track. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChangeEditorPage(
    state: ChangeUiState,
    vm: ChangeViewModel,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
) {
    val track = state.editorTrack
    val seed = state.editorTemplateSeed
    // Keyed by the track id and the template id, so opening the editor for a different track or
    // template resets the name. Otherwise it survives recomposition.
    val nameState = remember(track?.id, seed?.id) { mutableStateOf(track?.name ?: seed?.name.orEmpty()) }
    // Rebuilt under the same keys as the name; it is a snapshot list, so adds, removals and swaps
    // recompose the row list.
    val itemRows = remember(track?.id, seed?.id) { mutableStateListOf<EditableChangeItem>().apply { addAll(editableItems(track, seed)) } }
    // A null value means the sheet is adding a new row rather than editing one.
    val editingIndex = remember { mutableStateOf<Int?>(null) }
    val showItemSheet = remember { mutableStateOf(false) }
    val draggingIndex = remember { mutableStateOf<Int?>(null) }
    val dragOffsetY = remember { mutableFloatStateOf(0f) }
    // Row heights by string key: written by the position tracker and passed to the drag detector
    // along with the rows.
    val itemHeights = remember { mutableStateMapOf<String, Float>() }
    val haptic = LocalHapticFeedback.current
    val context = LocalContext.current
    val accent = AppColors.changeAccent
    // The save result carries an error, an id and a new-track flag. An error is shown as a soft
    // snackbar message; otherwise a non-null id finishes the save. If both error and id are null,
    // nothing further happens.
    val onSave = ChangeEditorPageOnSave(itemRows, { name, icon, items ->
        vm.saveTrack(name, icon, items) { err, id, isNew ->
            if (err != null) showSoftToast(scope, snackbarHostState, err)
            else if (id != null) vm.finishSaveTrack(id, isNew)
        }
    }, track, nameState)
    Box(Modifier.fillMaxSize()) {
        Scaffold(
            containerColor = MaterialTheme.colorScheme.background,
            topBar = {
                TopAppBar(
                    title = { ChangeEditorTitle(track) },
                    navigationIcon = { ChangeEditorCloseButton { vm.closeEditor() } },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
                )
            },
            bottomBar = { FormBottomSaveBar(state.editorSaving, nameState.value.isNotBlank(), accent, onSave) },
        ) { padding ->
            Column(
                Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                ChangeEditorPageFieldCard(nameState)
                itemRows.forEachIndexed { index, row ->
                    // Keyed by row, so a row's drag gesture follows it when rows swap.
                    key(row.localKey) {
                        // Dragging is matched by current index, so the row sitting at
                        // `draggingIndex` is the one that gets the drag offset layer.
                        val dragging = draggingIndex.value == index
                        Surface(
                            modifier = Modifier
                                .fillMaxWidth()
                                .onGloballyPositioned(ChangeEditorPageHeightTracker(itemHeights, row))
                                .graphicsLayer(ChangeEditorPageDragGraphics(dragging, dragOffsetY))
                                .clickableWithHaptic(onClick = changeItemEditAction(index, editingIndex, showItemSheet)),
                            shape = MaterialTheme.shapes.medium,
                            color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f),
                        ) {
                            Row(Modifier.padding(horizontal = 12.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                                Column(Modifier.weight(1f)) {
                                    Text(row.name, fontWeight = FontWeight.Medium)
                                    // The subtitle joins the type label, the unit and the
                                    // formatted normal range with spaces. `listOfNotNull` drops
                                    // absent parts, and a blank unit becomes null so it is dropped
                                    // too.
                                    Text(
                                        listOfNotNull(ChangeFormatters.itemTypeLabel(row.itemType), row.unit.ifBlank { null },
                                            ChangeFormatters.formatNormalRange(row.normalMin, row.normalMax)).joinToString(" "),
                                        color = AppColors.muted, style = MaterialTheme.typography.bodySmall,
                                    )
                                }
                                Switch(row.showOnHome, showOnHomeHandler(itemRows, row, context))
                                Icon(
                                    Icons.Default.DragHandle, contentDescription = "拖动排序", tint = AppColors.muted,
                                    modifier = Modifier.padding(start = 8.dp).size(24.dp).pointerInput(row.localKey) {
                                        detectChangeItemDrag(haptic, itemRows, row, draggingIndex, dragOffsetY, itemHeights, editingIndex)
                                    },
                                )
                            }
                        }
                    }
                }
                HapticTextButton(onClick = clearEditingAction(editingIndex, showItemSheet), modifier = Modifier.fillMaxWidth()) {
                    Text("添加记录项", color = accent)
                }
            }
        }
        if (showItemSheet.value) {
            // The index is read once per composition; the remove and apply callbacks both act on
            // this captured value.
            val index = editingIndex.value
            // With no index, `initial` is null and the sheet works in add mode. On apply, a new
            // row is appended before its fields are filled in. If the home-screen limit refuses
            // the choice, a toast shows the reason and the row's home flag is cleared.
            ChangeItemDefSheet(
                initial = index?.let { itemRows.getOrNull(it) },
                accent = accent,
                onDismiss = { showItemSheet.value = false },
                onRemove = {
                    if (index != null && index in itemRows.indices) itemRows.removeAt(index)
                    editingIndex.value = null
                    showItemSheet.value = false
                },
                onApply = { name, unit, type, min, max, onHome, default, options ->
                    val row = index?.let { itemRows.getOrNull(it) } ?: EditableChangeItem().also { itemRows.add(it) }
                    row.name = name; row.unit = unit; row.itemType = type; row.normalMin = min; row.normalMax = max
                    row.defaultValue = default; row.options = options
                    trySetShowOnHome(itemRows, row, onHome)?.let { tip(context, it); row.showOnHome = false }
                    showItemSheet.value = false
                },
            )
        }
    }
}

/** The item sheet: its state lives here and is handed to the sheet's body and confirm bar. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ChangeItemDefSheet(
    initial: EditableChangeItem?,
    accent: Color,
    onDismiss: () -> Unit,
    onRemove: () -> Unit,
    onApply: (String, String, String, Double?, Double?, Boolean, String?, List<String>) -> Unit,
) {
    // These drafts are remembered without keys. They take their values from `initial` only when
    // the sheet enters composition, which happens afresh each time `showItemSheet` turns true.
    val sheetName = remember { mutableStateOf(initial?.name.orEmpty()) }
    // A new item defaults to showing on the home screen and to the "number" type.
    val sheetShowOnHome = remember { mutableStateOf(initial?.showOnHome ?: true) }
    val sheetUnit = remember { mutableStateOf(initial?.unit.orEmpty()) }
    val sheetOptions = remember { mutableStateListOf<String>().apply { addAll(initial?.options.orEmpty()) } }
    val sheetDefaultValue = remember { mutableStateOf(initial?.defaultValue.orEmpty()) }
    val sheetType = remember { mutableStateOf(initial?.itemType ?: "number") }
    val rangeError = remember { mutableStateOf<String?>(null) }
    // Stored bounds are turned back into text for editing; a null bound becomes an empty field.
    val sheetNormalMin = remember { mutableStateOf(initial?.normalMin?.let { ChangeFormatters.formatNumber(it) }.orEmpty()) }
    val sheetNormalMax = remember { mutableStateOf(initial?.normalMax?.let { ChangeFormatters.formatNumber(it) }.orEmpty()) }
    val newOptionDraft = remember { mutableStateOf("") }
    val confirmRemove = remember { mutableStateOf(false) }
    // The body sets `confirmRemove`. It is cleared here before `onRemove` runs, and that callback
    // closes the sheet, so the removal is not repeated on the next composition.
    if (confirmRemove.value) {
        confirmRemove.value = false
        onRemove()
    }
    Scaffold(
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
        topBar = { ChangeItemDefTopBar(initial, onDismiss) },
        bottomBar = {
            ChangeItemDefSheetApplyBar(
                sheetName.value.isNotBlank(), accent, sheetNormalMin, sheetNormalMax, sheetOptions, sheetType,
                sheetDefaultValue, onApply, sheetName, sheetUnit, sheetShowOnHome, rangeError,
            )()
        },
    ) { padding ->
        ChangeItemDefSheetPaddingContent(
            padding = padding,
            sheetName = sheetName,
            sheetShowOnHome = sheetShowOnHome,
            typeLocked = initial?.typeLocked == true,
            initial = initial,
            typeOptions = allowedItemTypes(initial).map { it to ChangeFormatters.itemTypeLabel(it) },
            sheetUnit = sheetUnit,
            sheetOptions = sheetOptions,
            sheetDefaultValue = sheetDefaultValue,
            sheetType = sheetType,
            canDelete = initial != null,
            accent = accent,
            rangeError = rangeError,
            sheetNormalMin = sheetNormalMin,
            sheetNormalMax = sheetNormalMax,
            newOptionDraft = newOptionDraft,
            confirmRemove = confirmRemove,
        )
    }
}

/** Rows for the editor: the track's items, else the template's, else none. */
private fun editableItems(track: ChangeTrack?, seed: ChangeTrackTemplate?): List<EditableChangeItem> =
    track?.items?.sortedBy { it.sortOrder }?.map {
        // Existing items keep their id, which is why `allowedItemTypes` later restricts their type
        // changes.
        EditableChangeItem(it.id, name = it.name, itemType = it.itemType, unit = it.unit.orEmpty(), normalMin = it.normalMin,
            normalMax = it.normalMax, showOnHome = it.showOnHome, defaultValue = it.defaultValue, options = it.options.orEmpty())
    } ?: seed?.items?.sortedBy { it.sortOrder }?.map {
        // Template rows get no id, so they are treated as new items. They carry only name, type,
        // unit and range; home flag, default and options keep the `EditableChangeItem` defaults.
        EditableChangeItem(name = it.name, itemType = it.itemType, unit = it.unit.orEmpty(), normalMin = it.normalMin, normalMax = it.normalMax)
    } ?: emptyList()

/**
 * Checks the sheet and hands its values to [onApply]: bounds must be numbers with min not above max, a
 * select type needs an option, and a default must fit the type. The first fault goes to [rangeError].
 */
internal fun tryConfirm(
    canApply: Boolean,
    sheetOptions: SnapshotStateList<String>,
    onApply: (String, String, String, Double?, Double?, Boolean, String?, List<String>) -> Unit,
    sheetNormalMin: MutableState<String>,
    sheetNormalMax: MutableState<String>,
    sheetType: MutableState<String>,
    rangeError: MutableState<String?>,
    sheetDefaultValue: MutableState<String>,
    sheetName: MutableState<String>,
    sheetUnit: MutableState<String>,
    sheetShowOnHome: MutableState<Boolean>,
) {
    // The caller passes `canApply` as "name is not blank", so a blank name is ignored silently
    // with no error shown.
    if (!canApply) return
    val type = sheetType.value
    val isNumber = type == "number"
    val minText = sheetNormalMin.value.trim()
    val maxText = sheetNormalMax.value.trim()
    // Bounds are parsed only for numbers; every other type sends null bounds.
    val min = if (isNumber) minText.toDoubleOrNull() else null
    val max = if (isNumber) maxText.toDoubleOrNull() else null
    // Options are trimmed, blanks removed and duplicates dropped, with first order kept: [" a",
    // "a", "", "b"] gives [a, b].
    val options = sheetOptions.map { it.trim() }.filter { it.isNotEmpty() }.distinct()
    val default = sheetDefaultValue.value.trim()
    // The checks run in order and only the first match is reported. For min "5" and max "3", both
    // parse, so the min-above-max message is the one set.
    rangeError.value = when {
        isNumber && ((minText.isNotEmpty() && min == null) || (maxText.isNotEmpty() && max == null)) -> "范围须为数字"
        isNumber && min != null && max != null && min > max -> "最小值不能大于最大值"
        isNumber && default.isNotEmpty() && default.toDoubleOrNull() == null -> "默认值须为数字"
        ChangeFormatters.isSelectItemType(type) && options.isEmpty() -> "请至少添加一个选项"
        // For select types, every value parsed from the default must be among the cleaned options.
        ChangeFormatters.isSelectItemType(type) && !options.containsAll(ChangeFormatters.parseMultiSelectValues(default)) -> "默认值须为已有选项"
        else -> null
    }
    // When an error is set, `onApply` is not called and the sheet stays open showing the message.
    if (rangeError.value != null) return
    // The unit is kept only for numbers and the options only for select types. An empty default is
    // sent as null.
    onApply(
        sheetName.value.trim(), if (isNumber) sheetUnit.value.trim() else "", type, min, max, sheetShowOnHome.value,
        default.ifEmpty { null }, if (ChangeFormatters.isSelectItemType(type)) options else emptyList(),
    )
}

/** Home shows at most three items, of which one image: returns the refusal, or sets the flag and null. */
internal fun trySetShowOnHome(itemRows: List<EditableChangeItem>, row: EditableChangeItem, checked: Boolean): String? {
    if (checked) {
        // The row itself is left out of the count, so re-confirming an already checked row does
        // not count it twice.
        val others = itemRows.filter { it.localKey != row.localKey && it.showOnHome }
        // With three other rows already shown, checking a fourth is refused. Unchecking skips all
        // checks and always succeeds.
        if (others.size >= 3) return "首页最多展示 3 项"
        if (row.itemType == "image" && others.any { it.itemType == "image" }) return "图片仅可勾选 1 项"
    }
    row.showOnHome = checked
    return null
}

/**
 * Shows `msg` as a short Android toast.
 */
internal fun tip(context: Context, msg: String) = Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()

/** Keeps what a number field may hold: digits, one point and a leading minus. */
internal fun sanitizeChangeNumberInput(raw: String): String {
    // The input is trimmed first, so index 0 is the first non-space character. For "-12.3.4" the
    // result is "-12.34": the second point is dropped because one is already present, and a minus
    // anywhere but first is dropped too.
    val out = StringBuilder()
    raw.trim().forEachIndexed { i, c ->
        if (c.isDigit() || (c == '.' && '.' !in out) || (c == '-' && i == 0)) out.append(c)
    }
    return out.toString()
}
