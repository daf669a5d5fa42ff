/*
 * Invoking it calls openManage on the trading view model it was given.
 */
package com.tordabex.app

import com.tordabex.app.ui.trading.TradingViewModel

internal class TradingOpenManageAction(private val tradingViewModel: TradingViewModel) : () -> Unit {
    override fun invoke() = tradingViewModel.openManage()
}
