package com.tordabex.app.ui.accounting

import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.tordabex.app.data.model.AccountingContact
import com.tordabex.app.data.model.AccountingContactRelationship

/**
 * The label is recomputed from contact and relationships each time this runs.
 */
internal class ContactLabelContent(private val contact: AccountingContact, private val relationships: List<AccountingContactRelationship>) : Function2<Composer, Int, Unit> {
    /**
     * A single semibold line that ellipsizes overflow. It is skipped when unchanged and skipping
     * is allowed.
     */
    override fun invoke(composer: Composer, changed: Int) {
        if (changed and 0xb != 2 || composer.skipping.not()) Text(formatContactLabel(contact, relationships), null, 0L, 0L, null, FontWeight.SemiBold, null, 0L, null, null, 0L, TextOverflow.Ellipsis, false, 1, 0, null, null, composer, 196608, 3120, 120798)
        else composer.skipToGroupEnd()
    }
}
