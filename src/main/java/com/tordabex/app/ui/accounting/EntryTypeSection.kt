/*
 * Wraps the expense and income chips in a FlowChipGroup as a column section. The chips both read
 * and write the single entryType state passed in.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.tordabex.app.ui.components.FlowChipGroup

internal class EntryTypeSection(
    private val entryType: MutableState<String>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        FlowChipGroup {
            EntryTypeChipList(entryType = entryType).invoke()
        }
    }
}
