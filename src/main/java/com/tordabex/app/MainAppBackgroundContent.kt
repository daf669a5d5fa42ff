/*
 * Shows the accounting entry form full-screen on the app background, passing it the ledger's
 * category, contact, relationship and template lists along with the form fields held in
 * AccountingUiState. Each of the three submit callbacks sends the request to AccountingViewModel,
 * with the entry id when editing, and passes a message callback; dismissing closes the form
 * directly. All feedback goes through the caller's snackbarHostState, and any coroutine for it
 * runs in the scope the caller passes in.
 */
package com.tordabex.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import com.tordabex.app.data.model.AccountingCategory
import com.tordabex.app.data.model.AccountingContact
import com.tordabex.app.data.model.AccountingContactRelationship
import com.tordabex.app.data.model.AccountingEntryTemplate
import com.tordabex.app.ui.accounting.AccountingUiState
import com.tordabex.app.ui.accounting.AccountingViewModel
import com.tordabex.app.ui.accounting.EntryFormPage
import com.tordabex.app.ui.components.AppBackground
import com.tordabex.app.ui.components.showSoftToast
import com.tordabex.app.ui.components.toastThenClose
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Hosts the entry form over the app background. Every form input is read from
 * accountingState here, so a state change recomposes the page with the new values.
 */
@Composable
internal fun AccountingEntryFormPage(
    ledgerId: String,
    categories: List<AccountingCategory>,
    contacts: List<AccountingContact>,
    contactRelationships: List<AccountingContactRelationship>,
    templates: List<AccountingEntryTemplate>,
    currency: String,
    accountingState: AccountingUiState,
    accountingViewModel: AccountingViewModel,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState
) {
    // The whole page is the content lambda of AppBackground.
    AppBackground {
        // fillMaxSize makes the Box cover the background, and statusBarsPadding keeps the form
        // below the status bar.
        Box(Modifier.fillMaxSize().statusBarsPadding()) {
            // Recreate the form whenever the edited entry, template or preset changes
            key(
                accountingState.entryFormEditing?.id,
                accountingState.entryFormTemplate?.id,
                accountingState.entryFormContactPreset?.contactId,
                accountingState.entryFormContactPreset?.recordKind,
                accountingState.entryFormDefaultType
            ) {
                // Create, save and save-and-confirm share one result rule: an error only shows a
                // soft toast; otherwise the message is shown and the form is then closed.
                EntryFormPage(
                    ledgerId = ledgerId,
                    categories = categories,
                    contacts = contacts,
                    contactRelationships = contactRelationships,
                    templates = templates,
                    currency = currency,
                    template = accountingState.entryFormTemplate,
                    editing = accountingState.entryFormEditing,
                    defaultType = accountingState.entryFormDefaultType,
                    contactPreset = accountingState.entryFormContactPreset,
                    saving = accountingState.entrySaving,
                    onDismiss = { accountingViewModel.closeEntryForm() },
                    onCreate = { req ->
                        accountingViewModel.createEntry(req) { msg, isError ->
                            if (isError) showSoftToast(scope, snackbarHostState, msg)
                            else scope.launch {
                                // A coroutine is launched because the view model's result callback
                                // is a plain lambda. closeEntryForm is passed in as a lambda, so
                                // the form does not close before toastThenClose calls it.
                                toastThenClose(snackbarHostState, msg) {
                                    // This is the same call as onDismiss, so a successful create
                                    // ends in the same closed state as a dismissal.
                                    accountingViewModel.closeEntryForm()
                                }
                            }
                        }
                    },
                    onSave = { id, req ->
                        accountingViewModel.updateEntry(id, req) { msg, isError ->
                            if (isError) showSoftToast(scope, snackbarHostState, msg)
                            else scope.launch {
                                // An edit that succeeds takes the create path. If scope is
                                // cancelled before toastThenClose reaches the lambda, the launched
                                // coroutine stops and the form may stay open.
                                toastThenClose(snackbarHostState, msg) {
                                    // The close happens only on success, so on an error the form
                                    // stays open and the user can correct the input and save
                                    // again.
                                    accountingViewModel.closeEntryForm()
                                }
                            }
                        }
                    },
                    onSaveAndConfirm = { id, req ->
                        accountingViewModel.updateAndConfirmEntry(id, req) { msg, isError ->
                            if (isError) showSoftToast(scope, snackbarHostState, msg)
                            else scope.launch {
                                // The same id and request as onSave go to a different view model
                                // method. Its message is the only feedback before the form closes.
                                toastThenClose(snackbarHostState, msg) {
                                    // The three success branches differ only in the view model
                                    // method they call, so any change to the closing behaviour
                                    // must be made in all three.
                                    accountingViewModel.closeEntryForm()
                                }
                            }
                        }
                    }
                )
            }
        }
    }
}
