/*
 * Composable slot content that renders one contact's label, built by formatContactLabel from the
 * contact and its relationships.
 */
package com.tordabex.app.ui.accounting


import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.tordabex.app.data.model.AccountingContact
import com.tordabex.app.data.model.AccountingContactRelationship

internal class ContactLabelContent(private val contact: AccountingContact, private val relationships: List<AccountingContactRelationship>) {
    /**
     * A single semibold line that ellipsizes overflow.
     */
    @Composable
    operator fun invoke() {
        // Both inputs are fixed at construction, so a changed contact or relationship list needs a
        // new instance before this label changes.
        Text(formatContactLabel(contact, relationships), fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}
