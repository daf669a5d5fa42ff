/*
 * Five-argument callback that passes a new template's fields to the view model, which reports back
 * through a snackbar toast.
 */
package com.tordabex.app

import androidx.compose.material3.SnackbarHostState
import com.tordabex.app.ui.accounting.AccountingViewModel
import kotlinx.coroutines.CoroutineScope
import kotlin.Unit

internal class CreateTemplate(
    private val model: AccountingViewModel,
    private val scope: CoroutineScope,
    private val state: SnackbarHostState
) : Function5<String, String, Double?, String?, String?, Unit> {
    override fun invoke(name: String, kind: String, amount: Double?, primaryCategory: String?, note: String?) {
        // kind goes in as entryType and primaryCategory as categoryId, and a null amount, category
        // or note is passed on unchanged.
        model.createTemplate(name = name, entryType = kind, amount = amount, categoryId = primaryCategory, note = note, onDone = CreateTemplateToast(scope, state))
    }
}
