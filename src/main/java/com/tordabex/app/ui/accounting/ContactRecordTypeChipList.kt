/*
 * Renders one chip for each entry in CONTACT_RECORD_TYPE_OPTIONS and marks a chip selected from
 * the current recordKind and entryType states. Each chip's click runs an
 * ApplyContactRecordTypeAction bound to its option, which hands that option and all the form
 * states to applyContactRecordType. Whatever that call writes to recordKind and entryType decides
 * which chip shows as selected on the next recomposition.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.tordabex.app.data.model.AccountingCategory

internal class ContactRecordTypeChipList(
    private val recordKind: MutableState<String>,
    private val entryType: MutableState<String>,
    private val categories: List<AccountingCategory>,
    private val typeLabel: MutableState<String>,
    private val categoryId: MutableState<String>,
    private val amount: MutableState<String>,
    private val helpLevel: MutableState<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        CONTACT_RECORD_TYPE_OPTIONS.forEach { option ->
            ContactRecordTypeChip(
                option = option,
                // A chip is selected only when both the record kind and the entry type match.
                selected = recordKind.value == option.recordKind &&
                    entryType.value == option.entryType,
                onClick = ApplyContactRecordTypeAction(
                    option = option,
                    categories = categories,
                    entryType = entryType,
                    recordKind = recordKind,
                    typeLabel = typeLabel,
                    categoryId = categoryId,
                    amount = amount,
                    helpLevel = helpLevel
                ),
            )
        }
    }
}
