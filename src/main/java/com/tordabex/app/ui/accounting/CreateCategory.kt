/*
 * Passes the name and type to viewModel.createCategory with a new CreateCategoryCallback, which
 * sends replies to showMsg.
 */
package com.tordabex.app.ui.accounting

internal class CreateCategory(
    private val viewModel: AccountingViewModel,
    private val showMsg: (String) -> Unit,
) : (String, String) -> Unit {
    override fun invoke(name: String, type: String) {
        viewModel.createCategory(name, type, CreateCategoryCallback(showMsg))
    }
}
