/*
 * Hosts the home list as a full-size lazy column with fixed 16dp side padding, and vertical
 * padding and item spacing taken from the density. Its items come from HomeScreenColumnContent,
 * which receives every other parameter unchanged. Density is the only value read directly here,
 * and it is also passed on for the footer.
 */
package com.tordabex.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tordabex.app.data.model.AccountingCategory
import com.tordabex.app.data.model.AccountingEntry
import com.tordabex.app.data.model.ChangeTrack
import com.tordabex.app.data.model.CheckinItem
import com.tordabex.app.data.model.CheckinOverviewStats
import com.tordabex.app.data.model.OverallStats
import com.tordabex.app.data.model.TodoItem
import com.tordabex.app.ui.accounting.AccountingUiState
import com.tordabex.app.ui.accounting.AccountingViewModel
import com.tordabex.app.ui.change.ChangeUiState
import com.tordabex.app.ui.checkin.CheckinUiState
import com.tordabex.app.ui.components.ListEntranceController
import com.tordabex.app.ui.todo.TodoUiState
import com.tordabex.app.ui.todo.TodoViewModel
import com.tordabex.app.ui.trading.TradingUiState

/**
 * Density comes first here but follows gridMode in the content class constructor. The positional
 * call below must therefore keep the two orders matched whenever a parameter is added or moved,
 * because several neighbouring parameters share types and a swap would still compile.
 */
@Composable
internal fun HomeScreenContent(
    density: HomeDensity,
    hasConnectionIssue: Boolean,
    moduleRows: List<List<AppModule>>,
    visibleModules: List<AppModule>,
    onOpenHomeModuleEditor: () -> Unit,
    errorMessage: String,
    listEntrance: ListEntranceController,
    gridMode: Boolean,
    tradingFailed: Boolean,
    tradingStats: OverallStats?,
    checkinFailed: Boolean,
    moduleCheckinItems: List<CheckinItem>,
    checkinOverview: CheckinOverviewStats?,
    accountingFailed: Boolean,
    recentAccountingEntries: List<AccountingEntry>,
    accountingCategories: List<AccountingCategory>,
    accountingCurrency: String,
    todoFailed: Boolean,
    moduleTodoItems: List<TodoItem>,
    changeFailed: Boolean,
    changePreview: List<ChangeTrack>,
    onSelect: (String) -> Unit,
    tradingState: State<TradingUiState>,
    checkinState: State<CheckinUiState>,
    accountingState: State<AccountingUiState>,
    accountingViewModel: AccountingViewModel,
    todoState: State<TodoUiState>,
    todoViewModel: TodoViewModel,
    changeState: State<ChangeUiState>,
) {
    // A new content object is created on each recomposition of this function, and the lazy column
    // calls its invoke to register the items. spacedBy places listSpacing only between adjacent
    // items, so the space above the header and below the footer comes from the vertical padding
    // alone.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp, vertical = density.pageVerticalPadding),
        verticalArrangement = Arrangement.spacedBy(density.listSpacing),
        content = HomeScreenColumnContent(hasConnectionIssue, moduleRows, visibleModules, onOpenHomeModuleEditor, errorMessage, listEntrance, gridMode, density, tradingFailed, tradingStats, checkinFailed, moduleCheckinItems, checkinOverview, accountingFailed, recentAccountingEntries, accountingCategories, accountingCurrency, todoFailed, moduleTodoItems, changeFailed, changePreview, onSelect, tradingState, checkinState, accountingState, accountingViewModel, todoState, todoViewModel, changeState),
    )
}
