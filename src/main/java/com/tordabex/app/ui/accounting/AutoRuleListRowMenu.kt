/*
 * Builds the three items of a rule row's dropdown menu: edit, toggle and delete. Each item clears
 * the shared expanded state before it calls its callback, so the menu closes whichever action
 * runs. The toggle item's label and icon follow the rule's enabled flag as read at composition.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.tordabex.app.data.model.AccountingAutoRule

internal class AutoRuleListRowMenu(
    private val onEdit: () -> Unit,
    private val onToggleEnabled: () -> Unit,
    private val onDelete: () -> Unit,
    private val menuExpanded: MutableState<Boolean>,
    private val rule: AccountingAutoRule
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        DropdownMenuItem(
            text = { Text("编辑") },
            onClick = remember(onEdit) { {
                menuExpanded.value = false
                onEdit()
            } },
            leadingIcon = { Icon(Icons.Default.Edit, contentDescription = null) }
        )
        DropdownMenuItem(
            text = { Text(if (rule.enabled) "暂停" else "启用") },
            onClick = remember(onToggleEnabled) { {
                menuExpanded.value = false
                onToggleEnabled()
            } },
            leadingIcon = {
                Icon(
                    imageVector = if (rule.enabled) Icons.Default.Pause else Icons.Default.PlayArrow,
                    contentDescription = null
                )
            }
        )
        DropdownMenuItem(
            text = { Text("删除") },
            onClick = remember(onDelete) { {
                menuExpanded.value = false
                onDelete()
            } },
            leadingIcon = { Icon(Icons.Default.Delete, contentDescription = null) }
        )
        return
    }
}
