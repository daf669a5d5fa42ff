/*
 * Adapts openContactEntryForm on AccountingViewModel into a callback taking a ContactEntryPreset,
 * forwarding the preset unchanged on each call.
 */
package com.tordabex.app

import com.tordabex.app.ui.accounting.AccountingViewModel
import com.tordabex.app.ui.accounting.ContactEntryPreset

internal class OpenContactEntryFormAction(private val accountingViewModel: AccountingViewModel) :
    (ContactEntryPreset) -> Unit {
    override fun invoke(preset: ContactEntryPreset) {
        accountingViewModel.openContactEntryForm(preset)
    }
}
