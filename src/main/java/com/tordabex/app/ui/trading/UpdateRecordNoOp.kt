package com.tordabex.app.ui.trading

import com.tordabex.app.data.model.UpdateTradeRecordRequest

// Update callback that ignores both arguments
internal object UpdateRecordNoOp : (String, UpdateTradeRecordRequest) -> Unit {
    /**
     * One shared instance does nothing with any record id or request.
     */
    override fun invoke(recordId: String, request: UpdateTradeRecordRequest) {
    }
}
