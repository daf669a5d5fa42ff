/*
 * Draws a module as a full-screen overlay and also draws the accounting contact pages.
 * OverlayContent reads the overlay key through getOverlayModule. When the key is non-null, it
 * fills the screen with a themed Surface that hosts ModuleBackground, so ModuleBackground and then
 * ModuleContent decide which screen appears. AccountingContactPage switches on the current
 * AccountingContactOverlay and wires each page's callbacks to view model calls through action
 * objects. It sends result messages as soft toasts on the given scope and snackbar host.
 */
package com.tordabex.app

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tordabex.app.data.model.AccountingContact
import com.tordabex.app.data.model.AccountingContactRelationship
import com.tordabex.app.ui.accounting.AccountingContactOverlay
import com.tordabex.app.ui.accounting.AccountingLedgerBarController
import com.tordabex.app.ui.accounting.AccountingViewModel
import com.tordabex.app.ui.accounting.ContactDetailPage
import com.tordabex.app.ui.accounting.ContactFormPage
import com.tordabex.app.ui.accounting.ContactManagePage
import com.tordabex.app.ui.change.ChangeViewModel
import com.tordabex.app.ui.checkin.CheckinPersonBarController
import com.tordabex.app.ui.checkin.CheckinViewModel
import com.tordabex.app.ui.components.showSoftToast
import com.tordabex.app.ui.filemanager.FilesViewModel
import com.tordabex.app.ui.todo.TodoViewModel
import com.tordabex.app.ui.trading.TradingViewModel
import kotlinx.coroutines.CoroutineScope

internal class OverlayContent(
    private val overlayModule: MutableState<String?>,
    private val tradingViewModel: TradingViewModel,
    private val snackbarHostState: SnackbarHostState,
    private val checkinViewModel: CheckinViewModel,
    private val checkinPersonBarController: CheckinPersonBarController,
    private val accountingViewModel: AccountingViewModel,
    private val ledgerBarController: AccountingLedgerBarController,
    private val todoViewModel: TodoViewModel,
    private val changeViewModel: ChangeViewModel,
    private val filesViewModel: FilesViewModel,
    private val context: Context,
) {
    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
            // A null overlay key emits nothing. Reading the MutableState during composition makes
            // this recompose whenever the key is set or cleared.
            getOverlayModule(overlayModule)?.let { module ->
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background,
                    content = { ModuleBackground(module, tradingViewModel, snackbarHostState, checkinViewModel, checkinPersonBarController, accountingViewModel, ledgerBarController, todoViewModel, changeViewModel, filesViewModel, context)() },
                )
            }
        }
}

/** The overlay module shown over the whole screen, or null. */
internal fun getOverlayModule(overlayModule: MutableState<String?>): String? = overlayModule.value

// Full-screen page for the open contact overlay: add, manage, edit or detail.
@Composable
internal fun AccountingContactPage(
    overlay: AccountingContactOverlay?,
    contactRelationships: List<AccountingContactRelationship>,
    contacts: List<AccountingContact>,
    model: AccountingViewModel,
    scope: CoroutineScope,
    state: SnackbarHostState
) {
    // Collected only so that its data and activeLedgerId can key the remembered entries in the
    // Detail branch.
    val accountingState by model.uiState.collectAsState()
    // Status bar padding keeps every page below the system bar, and pages are anchored top-start.
    Box(modifier = Modifier.fillMaxSize().statusBarsPadding(), contentAlignment = Alignment.TopStart) {
        // Add and Manage are compared by equality, while Edit and Detail are type-checked so that
        // their contactId is smart-cast. A null overlay or any other value falls to else and shows
        // nothing.
        when {
            // A relationship added from the form goes straight to the view model. The callback's
            // second argument is ignored, and every message is shown as a soft toast.
            overlay == AccountingContactOverlay.Add -> ContactFormPage(relationships = contactRelationships, onBack = CloseContactPageAction(model), onSave = CreateContactAction(model, scope, state), onAddRelationship = { name ->
                model.createContactRelationship(name) { msg, _ -> showSoftToast(scope, state, msg) }
            })
            // Deleting from the list calls deleteContact with the contact's id and shows its
            // message whatever the error flag says. Adding, editing and closing go through the
            // action objects.
            overlay == AccountingContactOverlay.Manage -> ContactManagePage(title = "来往人管理", contacts = contacts, relationships = contactRelationships, bottomInset = 16.dp, onAdd = OpenContactAddPageAction(model), onBack = CloseContactPageAction(model), onEdit = OpenContactEditPageAction(model), onDelete = { contact ->
                model.deleteContact(contact.id) { msg, isError: Boolean ->
                    showSoftToast(scope, state, msg)
                }
            })
            // If no contact matches the overlay's id, firstOrNull yields null and the form gets no
            // contact. Saving goes through UpdateContactAction, which receives the Edit overlay
            // itself.
            overlay is AccountingContactOverlay.Edit -> ContactFormPage(contact = contacts.firstOrNull { item: AccountingContact -> item.id == overlay.contactId }, relationships = contactRelationships, onBack = CloseContactPageAction(model), onSave = UpdateContactAction(model, overlay, scope, state), onAddRelationship = { name ->
                model.createContactRelationship(name) { msg, _ -> showSoftToast(scope, state, msg) }
            })
            overlay is AccountingContactOverlay.Detail -> {
                // Looked up in the passed list on every composition, so a changed contacts list is
                // reflected here directly.
                val detailContact = contacts.firstOrNull { item: AccountingContact -> item.id == overlay.contactId }
                // Keyed on the loaded data, so a record saved or deleted from here shows on the page.
                val entries = remember(accountingState.data, accountingState.activeLedgerId) { model.ledgerEntries() }
                // When no contact has this id, nothing is drawn for the overlay, although the
                // entries are still remembered above.
                if (detailContact != null) {
                    // Unlike the entries, categories and currency are read from the model on each
                    // composition. Recording, editing and deleting entries go through action
                    // objects, and deleting the contact works as it does on the manage page.
                    ContactDetailPage(contact = detailContact, relationships = contactRelationships, entries = entries, primaryCategories = model.ledgerCategories(), currency = model.ledgerCurrency(), bottomInset = 16.dp, onBack = CloseContactPageAction(model), onEdit = OpenContactEditPageAction(model), onRecord = OpenContactEntryFormAction(model), onEditEntry = OpenEntryFormAction(model), onDeleteEntry = DeleteEntryAction(model, scope, state), onDelete = { contact ->
                        model.deleteContact(contact.id) { msg, isError: Boolean ->
                            showSoftToast(scope, state, msg)
                        }
                    })
                }
            }
            else -> {}
        }
    }
}
