/*
 * Shows the result of the last batch price update as a five-column table: a header and one row per
 * symbol. Both are laid out through PriceLogCells with the same column weights, so the headers
 * line up over the values. TradingPriceLogPage takes the state as a parameter and reads
 * lastPriceBatchLog from it. When the log is null the page shows an empty box; otherwise
 * PriceBatchUpdateLogList builds the list content. formatBatchLogTime turns the log's
 * epoch-millisecond time into a display line.
 */
package com.tordabex.app.ui.trading

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.tordabex.app.data.model.PriceBatchUpdateLog
import com.tordabex.app.data.model.PriceBatchUpdateLogItem
import com.tordabex.app.domain.Formatters
import com.tordabex.app.ui.components.EmptyBox
import com.tordabex.app.ui.theme.AppColors
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A new SimpleDateFormat is made on each call, in the device's default time zone. Locale.US keeps
 * the digits in ASCII form.
 */
internal fun formatBatchLogTime(log: PriceBatchUpdateLog): String =
    "更新于 " + SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(log.updatedAtMillis))

/**
 * The weights total 6.2, so the name column takes about 2.2 / 6.2 ≈ 35% of the width and each
 * figure column about 16%. A cell list must have at most five entries, or columns[i] goes out of
 * range.
 */
private val columns = listOf(2.2f, 1f, 1f, 1f, 1f)

@Composable
private fun PriceLogCells(cells: List<@Composable (Modifier) -> Unit>) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        cells.forEachIndexed { i, cell -> cell(Modifier.weight(columns[i])) }
    }
}

@Composable
fun PriceLogTableHeader() {
    // Only the first header is start-aligned; the figure headers are end-aligned to match the
    // numbers beneath them.
    PriceLogCells(
        listOf("标的", "更新前", "更新后", "涨跌", "涨跌幅").mapIndexed { i, label ->
            { m: Modifier ->
                Text(label, m, style = MaterialTheme.typography.labelMedium, color = AppColors.muted, textAlign = if (i == 0) TextAlign.Start else TextAlign.End)
            }
        },
    )
}

@Composable
fun PriceLogTableRow(item: PriceBatchUpdateLogItem) {
    // skipped takes precedence over error. When neither applies there is no status line, and an
    // error text is drawn in the error color.
    val status = when {
        item.skipped -> "已跳过"
        item.error != null -> item.error
        else -> null
    }
    // The amount and the percent share one color, taken from the sign of changeAmount alone.
    val changeColor = AppColors.financialValueColor(item.changeAmount) ?: AppColors.textPrimary
    PriceLogCells(
        listOf(
            { m ->
                Column(m) {
                    Text(item.name, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text(item.code, style = MaterialTheme.typography.bodySmall, color = AppColors.muted)
                    status?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = if (item.skipped) AppColors.muted else MaterialTheme.colorScheme.error) }
                }
            },
            { m -> Text(Formatters.price(item.beforePrice), m, textAlign = TextAlign.End) },
            { m -> Text(Formatters.price(item.afterPrice), m, textAlign = TextAlign.End) },
            { m -> Text(Formatters.money(item.changeAmount), m, color = changeColor, textAlign = TextAlign.End) },
            { m -> Text(Formatters.percent(item.changePercent), m, color = changeColor, textAlign = TextAlign.End) },
        ),
    )
}

/** The last batch price update: each symbol's price before and after it, and when it ran. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TradingPriceLogPage(state: TradingUiState, viewModel: TradingViewModel) {
    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        topBar = {
            TopAppBar(
                title = { Text("价格更新日志") },
                navigationIcon = { PriceBatchUpdateBackButton { viewModel.closePriceLog() }() },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.95f)),
            )
        },
    ) { padding ->
        val log = state.lastPriceBatchLog
        if (log == null) {
            EmptyBox("暂无更新记录", Modifier.padding(padding))
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp),
                content = PriceBatchUpdateLogList(log),
            )
        }
    }
}
