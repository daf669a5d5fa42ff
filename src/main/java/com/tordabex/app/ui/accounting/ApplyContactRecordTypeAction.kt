/*
 * Turns a call to applyContactRecordType into a no-argument click callback by binding one
 * record-type option to the category list and the six form states.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.runtime.MutableState
import com.tordabex.app.data.model.AccountingCategory

internal class ApplyContactRecordTypeAction(
    private val option: ContactRecordTypeOption,
    private val categories: List<AccountingCategory>,
    private val entryType: MutableState<String>,
    private val recordKind: MutableState<String>,
    private val typeLabel: MutableState<String>,
    private val categoryId: MutableState<String>,
    private val amount: MutableState<String>,
    private val helpLevel: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Every state holder is passed by reference, so any writes inside applyContactRecordType
        // land in the same states that the form reads.
        applyContactRecordType(
            categories = categories,
            entryType = entryType,
            recordKind = recordKind,
            typeLabel = typeLabel,
            categoryId = categoryId,
            amount = amount,
            helpLevel = helpLevel,
            option = option,
        )
    }
}
