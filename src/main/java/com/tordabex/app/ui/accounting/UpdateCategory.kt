/*
 * Passes the id, name and type to viewModel.updateCategory with a new UpdateCategoryCallback,
 * which sends replies to showMsg.
 */
package com.tordabex.app.ui.accounting

internal class UpdateCategory(
    private val viewModel: AccountingViewModel,
    private val showMsg: (String) -> Unit,
) : (String, String, String) -> Unit {
    override fun invoke(id: String, name: String, type: String) {
        viewModel.updateCategory(id, name, type, UpdateCategoryCallback(showMsg))
    }
}
