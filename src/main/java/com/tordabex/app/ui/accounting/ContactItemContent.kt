/*
 * Renders one lazy-list row by index: it looks up the contact, formats its label with the
 * relationship list, and routes the row's edit and delete actions to the callbacks.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.tordabex.app.data.model.AccountingContact
import com.tordabex.app.data.model.AccountingContactRelationship

internal class ContactItemContent(
    private val items: List<AccountingContact>,
    private val relationships: List<AccountingContactRelationship>,
    private val onEdit: (AccountingContact) -> Unit,
    private val onDelete: (String) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if the index falls outside items.
        val contact = items[index]
        ManageListRow(
            formatContactLabel(contact, relationships),
            onEdit = { onEdit(contact) },
            onDelete = { onDelete(contact.id) }
        )
    }
}
