/*
 * A no-argument callback that tells the accounting view model to open the add-contact page.
 */
package com.tordabex.app

import com.tordabex.app.ui.accounting.AccountingViewModel

internal class OpenContactAddPageAction(
    private val accountingViewModel: AccountingViewModel
) : () -> Unit {
    override fun invoke() {
        accountingViewModel.openContactAddPage()
    }
}
