/*
 * Six-argument callback that sends an existing template's id and edited fields to the view model,
 * which reports back through a snackbar toast.
 */
package com.tordabex.app

import androidx.compose.material3.SnackbarHostState
import com.tordabex.app.ui.accounting.AccountingViewModel
import kotlinx.coroutines.CoroutineScope
import kotlin.Unit

internal class UpdateTemplate(
    private val model: AccountingViewModel,
    private val scope: CoroutineScope,
    private val state: SnackbarHostState
) : Function6<String, String, String, Double?, String?, String?, Unit> {
    override fun invoke(id: String, name: String, kind: String, amount: Double?, primaryCategory: String?, note: String?) {
        // kind is passed as entryType and primaryCategory as categoryId, and a nullable amount,
        // category or note is passed on as given.
        model.updateTemplate(id = id, name = name, entryType = kind, amount = amount, categoryId = primaryCategory, note = note, onDone = UpdateTemplateToast(scope, state))
    }
}
