package com.tordabex.app.ui.accounting

import com.tordabex.app.data.model.AccountingContact

/** Default content type for contact rows: none. */
internal object ContactItemNullKey : (AccountingContact) -> Nothing? {
    /**
     * Returning null gives every contact row the same content type.
     */
    override fun invoke(contact: AccountingContact): Nothing? = null
}
