package com.tordabex.app.ui.accounting

import com.tordabex.app.data.model.AccountingContact

/** Uses the contact id as the lazy list item key. */
internal object ContactIdKey : (AccountingContact) -> Any? {
    /**
     * Lazy list keys must be unique, so duplicate contact ids fail at runtime.
     */
    override fun invoke(contact: AccountingContact) = contact.id
}
