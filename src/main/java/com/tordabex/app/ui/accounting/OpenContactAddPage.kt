/*
 * Wraps viewModel.openContactAddPage as a function value that takes no arguments.
 */
package com.tordabex.app.ui.accounting

internal class OpenContactAddPage(
    private val viewModel: AccountingViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.openContactAddPage()
    }
}
