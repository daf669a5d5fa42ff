/*
 * Composable row content that renders a sell label chosen from the record's hasSellAction flag;
 * the RowScope argument is not used.
 */
package com.tordabex.app.ui.trading

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.tordabex.app.data.model.TradeRecord

internal class TradeRecordSellLabel(
    private val record: TradeRecord
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // Shows "改卖出" when the record already has a sell action, and "卖出" otherwise.
        Text(if (record.hasSellAction) "改卖出" else "卖出")
    }
}
