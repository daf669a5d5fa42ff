/*
 * Draws one item of the home screen's lazy list: it takes a row of modules from the already
 * chunked list and shows each one through HomeModuleEntry, passing the same feature data to every
 * call. The caller passes in state holders, failure flags, stats and preview lists for trading,
 * check-in, accounting, to-do and change. This composable derives a per-feature loading flag from
 * each state and formats the trading numbers. The retry lambdas call load on the accounting and
 * to-do view models. Grid mode lays the row out horizontally, and list mode shows only the row's
 * first module.
 */
package com.tordabex.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.tordabex.app.data.model.CheckinOverviewStats
import com.tordabex.app.data.model.OverallStats
import com.tordabex.app.domain.Formatters
import com.tordabex.app.ui.accounting.AccountingUiState
import com.tordabex.app.ui.accounting.AccountingViewModel
import com.tordabex.app.ui.change.ChangeUiState
import com.tordabex.app.ui.checkin.CheckinUiState
import com.tordabex.app.ui.components.ListEntranceController
import com.tordabex.app.ui.components.listEntranceItem
import com.tordabex.app.ui.theme.AppColors
import com.tordabex.app.ui.todo.TodoUiState
import com.tordabex.app.ui.todo.TodoViewModel
import com.tordabex.app.ui.trading.TradingUiState

/**
 * One row of the home module list. In grid mode the row's modules share the width equally;
 * a row holding a single module is padded with an equal-weight spacer.
 */
@Composable
internal fun LazyItemScope.HomeScreenItemContent(
    index: Int,
    items: List<List<AppModule>>,
    listEntrance: ListEntranceController,
    gridMode: Boolean,
    density: HomeDensity,
    tradingFailed: Boolean,
    tradingStats: OverallStats?,
    checkinFailed: Boolean,
    moduleCheckinItems: List<Any>,
    checkinOverview: CheckinOverviewStats?,
    accountingFailed: Boolean,
    recentAccountingEntries: List<Any>,
    accountingCategories: List<Any>,
    accountingCurrency: String,
    todoFailed: Boolean,
    moduleTodoItems: List<Any>,
    changeFailed: Boolean,
    changePreview: List<Any>,
    onSelect: (AppModule) -> Unit,
    tradingState: State<TradingUiState>,
    checkinState: State<CheckinUiState>,
    accountingState: State<AccountingUiState>,
    accountingViewModel: AccountingViewModel,
    todoState: State<TodoUiState>,
    todoViewModel: TodoViewModel,
    changeState: State<ChangeUiState>,
) {
    // The index must be a valid position in items, since a plain list index throws when it is out
    // of range; the lazy list that hosts this item supplies the index.
    val row = items[index]
    // The entrance modifier goes on the outer Box, so the whole row animates as one unit in both
    // modes. The index is passed so that ListEntranceController can tell rows apart when it
    // applies the step delay.
    val entrance = Modifier.listEntranceItem(index, listEntrance, stepDelayMs = 70, durationMs = 80)
    Box(modifier = entrance, contentAlignment = Alignment.TopStart) {
        if (gridMode) {
            // spacedBy puts density.listSpacing between neighbouring modules, and the weights then
            // split whatever width is left after those gaps.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(density.listSpacing), verticalAlignment = Alignment.Top) {
                // Each module gets weight 1f, so the modules in a row share the width equally. For
                // example, with two modules, a 360 dp row and an 8 dp spacing, each module gets
                // 176 dp.
                row.forEach { module ->
                    Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                        // Each loading flag is true only while a load is running and no data has
                        // arrived yet, so a refresh over existing data keeps showing that data.
                        // Null tradingStats passes null to both the formatters and the colour
                        // helper. A null checkinOverview counts as zero scheduled through the
                        // elvis operator, which selects the second status string.
                        HomeModuleEntry(
                            module = module,
                            gridMode = true,
                            tradingLoading = tradingState.value.loading && tradingState.value.data == null,
                            tradingFailed = tradingFailed,
                            tradingAmount = Formatters.money(tradingStats?.profitAmount),
                            tradingAmountColor = AppColors.financialValueColor(tradingStats?.profitAmount),
                            tradingRatio = Formatters.percent(tradingStats?.profitRatio),
                            tradingRatioColor = AppColors.financialValueColor(tradingStats?.profitRatio),
                            checkinLoading = checkinState.value.loading && checkinState.value.data == null,
                            checkinFailed = checkinFailed,
                            moduleCheckinItems = moduleCheckinItems,
                            checkinLogs = checkinState.value.data?.logs.orEmpty(),
                            checkinNowDate = checkinState.value.nowDate,
                            checkinNowTime = checkinState.value.nowTime,
                            checkinTodayStatus = if ((checkinOverview?.todayScheduled ?: 0) != 0) "今日打卡已完成" else "今天没有待打卡",
                            accountingLoading = accountingState.value.loading && accountingState.value.data == null,
                            accountingFailed = accountingFailed,
                            recentAccountingEntries = recentAccountingEntries,
                            accountingCategories = accountingCategories,
                            accountingCurrency = accountingCurrency,
                            onRetryAccounting = { accountingViewModel.load() },
                            todoLoading = todoState.value.loading && todoState.value.data == null,
                            todoFailed = todoFailed,
                            moduleTodoItems = moduleTodoItems,
                            todoNowDate = todoState.value.nowDate,
                            onRetryTodo = { todoViewModel.load() },
                            changeLoading = changeState.value.loading && changeState.value.data == null,
                            changeFailed = changeFailed,
                            changePreview = changePreview,
                            onSelect = onSelect,
                        )
                    }
                }
                // The spacer takes the same weight as a module, so a lone module keeps the width
                // it would have beside a partner. In the example above, it stays at 176 dp instead
                // of stretching to 360 dp.
                if (row.size == 1) Spacer(modifier = Modifier.weight(1f))
            }
        } else {
            // first() throws NoSuchElementException on an empty row. In list mode any module after
            // the first in a row is not drawn, so rows built for this mode need exactly one module
            // each.
            val module = row.first()
            // The arguments match the grid-mode call except for gridMode = false, so a change to
            // one call has to be repeated in the other to keep both layouts showing the same data.
            HomeModuleEntry(
                module = module,
                gridMode = false,
                tradingLoading = tradingState.value.loading && tradingState.value.data == null,
                tradingFailed = tradingFailed,
                tradingAmount = Formatters.money(tradingStats?.profitAmount),
                tradingAmountColor = AppColors.financialValueColor(tradingStats?.profitAmount),
                tradingRatio = Formatters.percent(tradingStats?.profitRatio),
                tradingRatioColor = AppColors.financialValueColor(tradingStats?.profitRatio),
                checkinLoading = checkinState.value.loading && checkinState.value.data == null,
                checkinFailed = checkinFailed,
                moduleCheckinItems = moduleCheckinItems,
                checkinLogs = checkinState.value.data?.logs.orEmpty(),
                checkinNowDate = checkinState.value.nowDate,
                checkinNowTime = checkinState.value.nowTime,
                checkinTodayStatus = if ((checkinOverview?.todayScheduled ?: 0) != 0) "今日打卡已完成" else "今天没有待打卡",
                accountingLoading = accountingState.value.loading && accountingState.value.data == null,
                accountingFailed = accountingFailed,
                recentAccountingEntries = recentAccountingEntries,
                accountingCategories = accountingCategories,
                accountingCurrency = accountingCurrency,
                onRetryAccounting = { accountingViewModel.load() },
                todoLoading = todoState.value.loading && todoState.value.data == null,
                todoFailed = todoFailed,
                moduleTodoItems = moduleTodoItems,
                todoNowDate = todoState.value.nowDate,
                onRetryTodo = { todoViewModel.load() },
                changeLoading = changeState.value.loading && changeState.value.data == null,
                changeFailed = changeFailed,
                changePreview = changePreview,
                onSelect = onSelect,
            )
        }
    }
}
