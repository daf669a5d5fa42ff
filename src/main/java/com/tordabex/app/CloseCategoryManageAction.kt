/*
 * Function object that, when invoked with no arguments, asks the view model to close the category
 * management page.
 */
package com.tordabex.app

import com.tordabex.app.ui.accounting.AccountingViewModel

internal class CloseCategoryManageAction(
    private val accountingViewModel: AccountingViewModel,
) : () -> Unit {
    override fun invoke() {
        accountingViewModel.closeCategoryManagePage()
    }
}
