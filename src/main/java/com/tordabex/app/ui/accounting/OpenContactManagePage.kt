/*
 * Wraps viewModel.openContactManagePage as a function value that takes no arguments.
 */
package com.tordabex.app.ui.accounting

internal class OpenContactManagePage(
    private val viewModel: AccountingViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.openContactManagePage()
    }
}
