/*
 * Places the contact record-type chips inside a FlowChipGroup as a section of a column form. It
 * passes the category list and the six form states unchanged to ContactRecordTypeChipList.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.tordabex.app.data.model.AccountingCategory
import com.tordabex.app.ui.components.FlowChipGroup

internal class ContactRecordTypeSection(
    private val recordKind: MutableState<String>,
    private val entryType: MutableState<String>,
    private val categories: List<AccountingCategory>,
    private val typeLabel: MutableState<String>,
    private val categoryId: MutableState<String>,
    private val amount: MutableState<String>,
    private val helpLevel: MutableState<String>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        FlowChipGroup {
            // A new list object is built and invoked each time this content runs. It keeps no
            // state of its own, because chip selection lives only in the MutableState objects
            // passed in.
            ContactRecordTypeChipList(
                recordKind = recordKind,
                entryType = entryType,
                categories = categories,
                typeLabel = typeLabel,
                categoryId = categoryId,
                amount = amount,
                helpLevel = helpLevel,
            ).invoke()
        }
    }
}
