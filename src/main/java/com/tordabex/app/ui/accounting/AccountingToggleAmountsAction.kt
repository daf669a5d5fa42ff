/*
 * Flips whether amounts are shown, leaving all of the work to the view model.
 */
package com.tordabex.app.ui.accounting

internal class AccountingToggleAmountsAction(
    private val viewModel: AccountingViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleAmountsVisible()
    }
}
