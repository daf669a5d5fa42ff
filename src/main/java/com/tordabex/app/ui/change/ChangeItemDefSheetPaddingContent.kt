/*
 * Renders the scrollable body of a sheet that edits a change item definition. It covers the name,
 * the show-on-home toggle and the type choice, then fields that depend on the type: a unit and
 * normal range for number, an option list with a default for select types, and a free default for
 * other non-image types. Every field lives in caller-owned MutableState or SnapshotStateList
 * objects, so this composable only reads and writes them, and parsing, validation and saving
 * happen outside it. Type switches rewrite the default value so it fits the new type. Many edits
 * clear rangeError, so a shown error lasts until the user changes a related input.
 */
package com.tordabex.app.ui.change

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.tordabex.app.domain.ChangeFormatters
import com.tordabex.app.ui.components.FlowChipGroup
import com.tordabex.app.ui.components.HapticIconButton
import com.tordabex.app.ui.components.HapticTextButton
import com.tordabex.app.ui.components.clickableWithHaptic
import com.tordabex.app.ui.theme.AppColors
import com.tordabex.app.ui.theme.appTextFieldColors

/**
 * typeLocked chooses between a read-only type label and the chip picker. initial is read only for
 * its id, to decide whether the conversion hint appears. Each typeOptions pair holds a type key
 * compared against sheetType and the label shown on its chip.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ChangeItemDefSheetPaddingContent(
    padding: PaddingValues,
    sheetName: MutableState<String>,
    sheetShowOnHome: MutableState<Boolean>,
    typeLocked: Boolean,
    initial: EditableChangeItem?,
    typeOptions: List<Pair<String, String>>,
    sheetUnit: MutableState<String>,
    sheetOptions: SnapshotStateList<String>,
    sheetDefaultValue: MutableState<String>,
    sheetType: MutableState<String>,
    canDelete: Boolean,
    accent: Color,
    rangeError: MutableState<String?>,
    sheetNormalMin: MutableState<String>,
    sheetNormalMax: MutableState<String>,
    newOptionDraft: MutableState<String>,
    confirmRemove: MutableState<Boolean>,
) {
    // The outer padding comes before verticalScroll, so the caller's insets stay outside the
    // scrolling area. The inner 16/8 dp padding sits inside the scroll and moves with the content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
            // The name is written through on every keystroke without trimming. It does not touch
            // rangeError, so an existing error stays visible while the name is edited.
            OutlinedTextField(
                value = sheetName.value,
                onValueChange = { sheetName.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("名称") },
                placeholder = { Text("输入项目名称") },
                singleLine = true,
                colors = appTextFieldColors().copy(
                    focusedContainerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f),
                    unfocusedContainerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f),
                ),
            )
            Spacer(Modifier.height(12.dp))
            // The whole row toggles sheetShowOnHome with haptic feedback, so a tap on the labels
            // acts like a tap on the box. The Checkbox's own callback sets the same state
            // directly, so both paths stay in agreement.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickableWithHaptic { sheetShowOnHome.value = !sheetShowOnHome.value },
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // The checked colour follows the caller's accent so the box matches the sheet's
                // theme, while the other states use CheckboxDefaults.
                Checkbox(
                    checked = sheetShowOnHome.value,
                    onCheckedChange = { sheetShowOnHome.value = it },
                    colors = CheckboxDefaults.colors(
                        checkedColor = accent,
                    ),
                )
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = "在首页展示",
                        color = AppColors.textPrimary,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Text(
                        text = "最多 3 项 · 图片仅可勾 1 项",
                        color = AppColors.muted,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
            Spacer(Modifier.height(14.dp))
            Text(
                text = "类型",
                color = AppColors.textPrimary,
                style = MaterialTheme.typography.labelLarge,
            )
            Spacer(Modifier.height(8.dp))
            // A locked type is only displayed, formatted by ChangeFormatters.itemTypeLabel. The
            // note below checks only for multi_select, so every other locked type gets the second
            // wording.
            if (typeLocked) {
                Text(
                    text = ChangeFormatters.itemTypeLabel(sheetType.value),
                    color = AppColors.textSecondary,
                    style = MaterialTheme.typography.bodyLarge,
                )
                Text(
                    text = if (sheetType.value == "multi_select") {
                        "多选类型不可修改"
                    } else {
                        "图片类型不可修改"
                    },
                    modifier = Modifier.padding(top = 4.dp),
                    color = AppColors.muted,
                    style = MaterialTheme.typography.labelSmall,
                )
            } else {
                FlowChipGroup {
                    // The selected chip is the one whose key equals sheetType. A click records the
                    // previous type before overwriting it, because the default-value rewrites
                    // below depend on both the old and new type. Any type click also clears
                    // rangeError.
                    typeOptions.forEach { (type, label) ->
                        FilterChip(
                            selected = sheetType.value == type,
                            onClick = {
                                val previous = sheetType.value
                                sheetType.value = type
                                rangeError.value = null
                                if (previous == "multi_select" && type == "select") {
                                    // Going from multi_select to select keeps only the first
                                    // parsed value. For example, a default encoding A and B
                                    // becomes A. If nothing parses, firstOrNull gives null and
                                    // orEmpty stores an empty default.
                                    sheetDefaultValue.value = ChangeFormatters.parseMultiSelectValues(
                                        sheetDefaultValue.value,
                                    ).firstOrNull().orEmpty()
                                }
                                if (type == "number" && previous != "number") {
                                    // Entering number from any other type clears the default,
                                    // since text or option values would not suit the decimal
                                    // field. Clicking number again while it is already number
                                    // leaves the default as it is.
                                    sheetDefaultValue.value = ""
                                }
                            },
                            label = {
                                Text(
                                    text = label,
                                    style = MaterialTheme.typography.labelMedium,
                                )
                            },
                        )
                    }
                }
                // The conversion hint only matters when editing an existing item.
                if (initial?.id != null && typeOptions.size > 1) {
                    Text(
                        text = "数字可改为文字；单行与多行可互转；单选可与单行互转",
                        modifier = Modifier.padding(top = 4.dp),
                        color = AppColors.muted,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
            // The unit and range fields exist only for number items. Their values stay in state
            // when the type changes, so switching back shows them again.
            if (sheetType.value == "number") {
                Spacer(Modifier.height(14.dp))
                // The unit is free text, written through without trimming and without clearing
                // rangeError.
                OutlinedTextField(
                    value = sheetUnit.value,
                    onValueChange = { sheetUnit.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("单位") },
                    placeholder = { Text("如 kg、次") },
                    singleLine = true,
                    colors = appTextFieldColors().copy(
                        focusedContainerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f),
                        unfocusedContainerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f),
                    ),
                )
                Spacer(Modifier.height(14.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Text(
                        text = "范围：",
                        color = AppColors.textPrimary,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // Min and max are kept as raw strings, and the decimal keyboard is only a
                    // hint, not a filter. Each keystroke clears rangeError so that an error set
                    // elsewhere disappears once the user edits the range.
                    OutlinedTextField(
                        value = sheetNormalMin.value,
                        onValueChange = {
                            sheetNormalMin.value = it
                            rangeError.value = null
                        },
                        modifier = Modifier.weight(1f),
                        placeholder = { Text("最小值") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                        singleLine = true,
                        colors = appTextFieldColors().copy(
                            focusedContainerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f),
                            unfocusedContainerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f),
                        ),
                    )
                    Text(
                        text = "-",
                        color = AppColors.textSecondary,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    // This mirrors the min field: it stores raw text for max and clears rangeError
                    // on every change.
                    OutlinedTextField(
                        value = sheetNormalMax.value,
                        onValueChange = {
                            sheetNormalMax.value = it
                            rangeError.value = null
                        },
                        modifier = Modifier.weight(1f),
                        placeholder = { Text("最大值") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                        singleLine = true,
                        colors = appTextFieldColors().copy(
                            focusedContainerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f),
                            unfocusedContainerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f),
                        ),
                    )
                }
                // This shows the error under the range row for number items. The generic
                // default-value block further down skips number types, so the message appears only
                // once.
                rangeError.value?.let { error ->
                    Spacer(Modifier.height(8.dp))
                    Text(
                        text = error,
                        color = AppColors.danger,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
            }
            // The branch decides on ChangeFormatters.isSelectItemType. Inside it, exactly select
            // gets single-choice default chips, and any other type it accepts is handled as
            // multi-valued.
            if (ChangeFormatters.isSelectItemType(sheetType.value)) {
                Spacer(Modifier.height(14.dp))
                Text(
                    text = "选项",
                    color = AppColors.textPrimary,
                    style = MaterialTheme.typography.labelLarge,
                )
                Spacer(Modifier.height(8.dp))
                // Rows are keyed by list index. Editing writes sheetOptions[i] in place, and
                // delete calls removeAt(i), which shifts the later options up one index. Option
                // text is stored untrimmed here.
                sheetOptions.forEachIndexed { i, opt ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        OutlinedTextField(
                            value = opt,
                            onValueChange = {
                                sheetOptions[i] = it
                                rangeError.value = null
                            },
                            modifier = Modifier.weight(1f),
                            placeholder = { Text("选项 ${i + 1}") },
                            singleLine = true,
                            colors = appTextFieldColors().copy(
                                focusedContainerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f),
                                unfocusedContainerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f),
                            ),
                        )
                        // The delete button appears only while more than one option exists, so
                        // this UI can never empty the list.
                        if (sheetOptions.size > 1) {
                            HapticIconButton(
                                onClick = {
                                    sheetOptions.removeAt(i)
                                    rangeError.value = null
                                },
                            ) {
                                Icon(
                                    imageVector = Icons.Rounded.Delete,
                                    contentDescription = "删除选项",
                                    tint = AppColors.danger,
                                )
                            }
                        }
                    }
                    Spacer(Modifier.height(8.dp))
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The draft field holds text for the next option only. Typing in it does not
                    // clear rangeError, and adding does.
                    OutlinedTextField(
                        value = newOptionDraft.value,
                        onValueChange = { newOptionDraft.value = it },
                        placeholder = { Text("添加新选项") },
                        modifier = Modifier.weight(1f),
                        singleLine = true,
                        colors = appTextFieldColors().copy(
                            focusedContainerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f),
                            unfocusedContainerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f),
                        ),
                    )
                    // The draft is trimmed, and blank input is ignored while the draft is kept.
                    // Duplicates are not checked here, and the normalized list below collapses
                    // them.
                    HapticTextButton(
                        onClick = {
                            val t = newOptionDraft.value.trim()
                            if (t.isNotEmpty()) {
                                sheetOptions.add(t)
                                // The draft is cleared only after a successful add, so a rejected
                                // blank entry stays in the field.
                                newOptionDraft.value = ""
                                rangeError.value = null
                            }
                        },
                    ) {
                        Text("添加")
                    }
                }
                Spacer(Modifier.height(14.dp))
                Text(
                    text = "默认值（可选）",
                    color = AppColors.textPrimary,
                    style = MaterialTheme.typography.labelLarge,
                )
                Spacer(Modifier.height(8.dp))
                // Options are trimmed, blanks are dropped, and duplicates are removed keeping the
                // first occurrence. For example, [" A", "B", "A", ""] becomes ["A", "B"]. The
                // default chips are built from this list, not from the raw options.
                val normalized = sheetOptions.map { it.trim() }.filter { it.isNotEmpty() }.distinct()
                // If every option is blank there is nothing to choose, so a hint replaces the
                // chips.
                if (normalized.isEmpty()) {
                    Text(
                        text = "先添加选项后再设默认值",
                        color = AppColors.muted,
                        style = MaterialTheme.typography.bodySmall,
                    )
                } else if (sheetType.value == "select") {
                    // Single-choice default: tapping the current default clears it to an empty
                    // string, and tapping another option replaces it. A stored default that no
                    // longer matches any normalized option simply shows no chip as selected.
                    FlowChipGroup {
                        normalized.forEach { opt ->
                            FilterChip(
                                selected = sheetDefaultValue.value == opt,
                                onClick = {
                                    sheetDefaultValue.value =
                                        if (sheetDefaultValue.value == opt) "" else opt
                                },
                                label = {
                                    Text(
                                        text = opt,
                                        style = MaterialTheme.typography.labelMedium,
                                    )
                                },
                            )
                        }
                    }
                } else {
                    // selected is rebuilt from sheetDefaultValue on each recomposition. Clicks
                    // change it and immediately write back an encoded value. The encoded order
                    // follows the option list, not the order of taps. For example, with options
                    // [A, B, C], tapping C then A encodes [A, C]. Stored values missing from
                    // normalized are dropped on the first click. A null from
                    // encodeMultiSelectValues is stored as an empty string.
                    val selected = ChangeFormatters.parseMultiSelectValues(sheetDefaultValue.value).toMutableSet()
                    FlowChipGroup {
                        normalized.forEach { opt ->
                            val isSelected = opt in selected
                            FilterChip(
                                selected = isSelected,
                                onClick = {
                                    if (isSelected) selected.remove(opt) else selected.add(opt)
                                    sheetDefaultValue.value = ChangeFormatters.encodeMultiSelectValues(normalized.filter { it in selected }).orEmpty()
                                },
                                label = {
                                    Text(
                                        text = opt,
                                        style = MaterialTheme.typography.labelMedium,
                                    )
                                },
                            )
                        }
                    }
                }
                // This shows the error under the option editor. Option edits, removals and adds
                // all clear it, so it stays visible only until the list changes.
                rangeError.value?.let { error ->
                    Spacer(Modifier.height(8.dp))
                    Text(
                        text = error,
                        color = AppColors.danger,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
            } else if (sheetType.value != "image") {
                Spacer(Modifier.height(14.dp))
                // The exact type text gets a multi-line field of 3 to 6 lines. All other types
                // here stay single-line.
                val isMultiText = sheetType.value == "text"
                // The default is stored as typed, and each change clears rangeError. Checking a
                // number default against the range happens outside this composable.
                OutlinedTextField(
                    value = sheetDefaultValue.value,
                    onValueChange = {
                        sheetDefaultValue.value = it
                        rangeError.value = null
                    },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("默认值（可选）") },
                    placeholder = { Text("默认值") },
                    singleLine = !isMultiText,
                    maxLines = if (isMultiText) 6 else 1,
                    minLines = if (isMultiText) 3 else 1,
                    keyboardOptions = if (sheetType.value == "number") {
                        // Only number items get the decimal keyboard. It limits what the keyboard
                        // offers but does not reject other characters.
                        KeyboardOptions(keyboardType = KeyboardType.Decimal)
                    } else {
                        KeyboardOptions.Default
                    },
                    colors = appTextFieldColors().copy(
                        focusedContainerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f),
                        unfocusedContainerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f),
                    ),
                )
                // Number items already show the error under the range row.
                rangeError.value?.let { error ->
                    if (sheetType.value != "number") {
                        Spacer(Modifier.height(8.dp))
                        Text(
                            text = error,
                            color = AppColors.danger,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                }
            }
            // Deleting only raises confirmRemove. The confirmation and the removal itself are left
            // to whoever observes that flag.
            if (canDelete) {
                Spacer(Modifier.height(20.dp))
                HapticTextButton(
                    onClick = { confirmRemove.value = true },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(
                        text = "删除项目",
                        color = AppColors.danger,
                    )
                }
            }
            // This trailing space keeps the delete button, or the last field, clear of the sheet's
            // bottom edge when scrolled to the end.
            Spacer(Modifier.height(24.dp))

    }
}
