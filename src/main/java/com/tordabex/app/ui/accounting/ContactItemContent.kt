package com.tordabex.app.ui.accounting

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.tordabex.app.data.model.AccountingContact

private class ContactItemContent(
    private val items: List<AccountingContact>,
    private val relationships: List<Any>,
    private val onEdit: (AccountingContact) -> Unit,
    private val onDelete: (String) -> Unit
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun LazyItemScope.invoke(index: Int) {
        // The index comes from the lazy list and must stay within items.
        val contact = items[index]
        ManageListRow(
            formatContactLabel(contact, relationships),
            onEdit = { onEdit(contact) },
            onDelete = { onDelete(contact.id) }
        )
    }
}
