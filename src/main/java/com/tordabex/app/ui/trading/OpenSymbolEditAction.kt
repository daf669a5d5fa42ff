/*
 * A zero-argument action that delegates straight to the view model's openSymbolEdit.
 */
package com.tordabex.app.ui.trading

internal class OpenSymbolEditAction(
    private val viewModel: TradingViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.openSymbolEdit()
    }
}
