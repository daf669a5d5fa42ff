/*
 * A request handler whose invoke ignores every CreateTradeRecordRequest it receives and does
 * nothing.
 */
package com.tordabex.app.ui.trading

import com.tordabex.app.data.model.CreateTradeRecordRequest

internal object NoOpTradeRecordRequestHandler : (CreateTradeRecordRequest) -> Unit {
    override fun invoke(request: CreateTradeRecordRequest) {
    }
}
