package com.tordabex.app.ui.accounting

internal class CreateTemplate(
    private val viewModel: AccountingViewModel,
    private val showMsg: (String) -> Unit,
) : (String, String, Double?, String?, String?) -> Unit {
    /**
     * A null amount, category or note is passed through to the view model unchanged.
     */
    override fun invoke(name: String, type: String, amount: Double?, categoryId: String?, note: String?) {
        viewModel.createTemplate(name, type, amount, categoryId, note, CreateTemplateCallback(showMsg))
    }
}
