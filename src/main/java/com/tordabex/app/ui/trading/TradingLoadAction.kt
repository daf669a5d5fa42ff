/*
 * An adapter that passes the completion callback unchanged to the view model's load.
 */
package com.tordabex.app.ui.trading

internal class TradingLoadAction(
    private val viewModel: TradingViewModel
) : (() -> Unit) -> Unit {
    override fun invoke(onFinished: () -> Unit) {
        viewModel.load(onFinished)
    }
}
