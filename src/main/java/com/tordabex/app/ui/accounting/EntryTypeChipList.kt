/*
 * Shows two filter chips for the literal values expense and income, each with a Chinese label. The
 * chip whose value equals entryType is drawn as selected.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.tordabex.app.ui.components.FlowFilterChip

internal class EntryTypeChipList(
    private val entryType: MutableState<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        listOf("expense" to "支出", "income" to "收入").forEach { (value, label) ->
            FlowFilterChip(
                selected = entryType.value == value,
                onClick = remember(entryType, value) {
                    SelectEntryTypeAction(
                        value = value,
                        entryType = entryType
                    )
                },
                label = { FilterChipLabel(label = label)() }
            )
        }
    }
}
