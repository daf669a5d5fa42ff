package com.tordabex.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tordabex.app.data.model.AccountingContact
import com.tordabex.app.data.model.AccountingContactRelationship
import com.tordabex.app.ui.accounting.AccountingContactOverlay
import com.tordabex.app.ui.accounting.AccountingViewModel
import com.tordabex.app.ui.accounting.ContactDetailPage
import com.tordabex.app.ui.accounting.ContactFormPage
import com.tordabex.app.ui.accounting.ContactManagePage
import com.tordabex.app.ui.components.showSoftToast
import kotlinx.coroutines.CoroutineScope

// Full-screen page for the open contact overlay: add, manage, edit or detail.
@Composable
internal fun OverlayContent(
    overlay: AccountingContactOverlay?,
    contactRelationships: List<AccountingContactRelationship>,
    contacts: List<AccountingContact>,
    model: AccountingViewModel,
    scope: CoroutineScope,
    state: SnackbarHostState
) {
    // Status bar padding keeps each page's header below the system bar.
    Box(modifier = Modifier.fillMaxSize().statusBarsPadding(), contentAlignment = Alignment.TopStart) {
        // A null overlay, or any variant not listed here, draws nothing.
        when {
            // The overlay closes only when creation reports success, so a failed save keeps the
            // form and its input open, with the message shown.
            overlay == AccountingContactOverlay.Add -> ContactFormPage(relationships = contactRelationships, onBack = { model.closeContactOverlay() }, onSave = { relationshipId, name, mobile ->
                model.createContact(
                    relationshipId = relationshipId,
                    name = name,
                    mobile = mobile,
                    onDone = { msg, success ->
                        showSoftToast(scope, state, msg)
                        if (success) model.closeContactOverlay()
                    }
                )
            })
            // Deleting from the list shows the message but never closes the overlay, whether or
            // not the delete succeeded.
            overlay == AccountingContactOverlay.Manage -> ContactManagePage(title = "来往人管理", contacts = contacts, relationships = contactRelationships, bottomInset = 16.dp, onAdd = { model.openAddContact() }, onBack = { model.closeContactOverlay() }, onEdit = { contact -> model.openEditContact(contact.id) }, onDelete = { contact ->
                model.deleteContact(contact.id) { msg, success: Boolean ->
                    showSoftToast(scope, state, msg)
                }
            })
            // If no contact has this id, the form receives a null contact, yet saving still
            // updates overlay.contactId.
            overlay is AccountingContactOverlay.Edit -> ContactFormPage(contact = contacts.firstOrNull { item: AccountingContact -> item.id == overlay.contactId }, relationships = contactRelationships, onBack = { model.closeContactOverlay() }, onSave = { relationshipId, name, mobile ->
                model.updateContact(
                    id = overlay.contactId,
                    relationshipId = relationshipId,
                    name = name,
                    mobile = mobile,
                    onDone = { msg, success ->
                        showSoftToast(scope, state, msg)
                        if (success) model.closeContactOverlay()
                    }
                )
            })
            // When the contact is missing, for example right after it was deleted here, the
            // overlay stays open but shows an empty box.
            overlay is AccountingContactOverlay.Detail -> {
                val detailContact = contacts.firstOrNull { item: AccountingContact -> item.id == overlay.contactId }
                if (detailContact != null) {
                    ContactDetailPage(contact = detailContact, relationships = contactRelationships, entries = model.ledgerEntries(), primaryCategories = model.ledgerCategories(), entryTitle = model.ledgerCurrency(), bottomInset = 16.dp, onBack = { model.closeContactOverlay() }, onEdit = { contact ->
                        model.openEditContact(contact.id)
                    }, onRecord = { contact ->
                        model.openLedgerFilteredByContact(contact.id, contact.name)
                    }, onDelete = { contact ->
                        model.deleteContact(contact.id) { msg, success: Boolean ->
                            showSoftToast(scope, state, msg)
                        }
                    })
                }
            }
            else -> {}
        }
    }
}
