/*
 * Appends a batch price update log to a lazy list as a fixed sequence of entries: a timestamp
 * line, a table header, one row per log item and a bottom spacer. Call it from a LazyListScope
 * content block, and the entries appear in that order.
 */
package com.tordabex.app.ui.trading

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tordabex.app.data.model.PriceBatchUpdateLog
import com.tordabex.app.ui.theme.AppColors

internal class PriceBatchUpdateLogList(
    private val log: PriceBatchUpdateLog,
) : Function1<LazyListScope, Unit> {

    override fun invoke(scope: LazyListScope) {
        val items = log.items
        scope.item {
            Text(
                text = formatBatchLogTime(log),
                style = MaterialTheme.typography.bodySmall,
                color = AppColors.muted,
                modifier = Modifier.padding(top = 12.dp, bottom = 10.dp),
            )
        }
        scope.item { PriceLogTableHeader() }
        // Keys combine symbolId and code with plus, and lazy lists require each key to be unique
        // across items.
        scope.items(items.size, key = { i -> items[i].symbolId + items[i].code }) { i ->
            val row = items[i]
            // Because the divider sits above each row, the header is also separated from the first
            // row.
            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.45f))
            PriceLogTableRow(row)
        }
        scope.item { Spacer(Modifier.height(16.dp)) }
    }
}
