/*
 * Passes the template's id and fields to viewModel.updateTemplate with a new
 * UpdateTemplateCallback, which sends replies to showMsg.
 */
package com.tordabex.app.ui.accounting

internal class UpdateTemplate(
    private val viewModel: AccountingViewModel,
    private val showMsg: (String) -> Unit,
) : (String, String, String, Double?, String?, String?) -> Unit {
    /**
     * The nullable amount, categoryId and note reach the view model as given.
     */
    override fun invoke(id: String, name: String, type: String, amount: Double?, categoryId: String?, note: String?) {
        viewModel.updateTemplate(id, name, type, amount, categoryId, note, UpdateTemplateCallback(showMsg))
    }
}
