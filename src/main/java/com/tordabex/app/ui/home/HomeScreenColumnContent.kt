/*
 * Builds the home list's items in a fixed order: a header, an optional error item, one item per
 * module row, an optional empty-state item, then a footer. Because the class is a function of
 * LazyListScope, it can be passed directly as a lazy column's content. Each invoke registers every
 * item again from the values captured in the constructor. Module selection inside a row is
 * reported to the caller as the module's id.
 */
package com.tordabex.app.ui.home

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.State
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
 * Holds every value the rows need, so a maintainer adding row data must add it here, in the
 * positional call below, and in the caller's positional call.
 */
internal class HomeScreenColumnContent(
    private val hasConnectionIssue: Boolean,
    private val moduleRows: List<List<AppModule>>,
    private val visibleModules: List<AppModule>,
    private val onOpenHomeModuleEditor: () -> Unit,
    private val errorMessage: String,
    private val listEntrance: ListEntranceController,
    private val gridMode: Boolean,
    private val density: HomeDensity,
    private val tradingFailed: Boolean,
    private val tradingStats: OverallStats?,
    private val checkinFailed: Boolean,
    private val moduleCheckinItems: List<CheckinItem>,
    private val checkinOverview: CheckinOverviewStats?,
    private val accountingFailed: Boolean,
    private val recentAccountingEntries: List<AccountingEntry>,
    private val accountingCategories: List<AccountingCategory>,
    private val accountingCurrency: String,
    private val todoFailed: Boolean,
    private val moduleTodoItems: List<TodoItem>,
    private val changeFailed: Boolean,
    private val changePreview: List<ChangeTrack>,
    private val onSelect: (String) -> Unit,
    private val tradingState: State<TradingUiState>,
    private val checkinState: State<CheckinUiState>,
    private val accountingState: State<AccountingUiState>,
    private val accountingViewModel: AccountingViewModel,
    private val todoState: State<TodoUiState>,
    private val todoViewModel: TodoViewModel,
    private val changeState: State<ChangeUiState>,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Fixed string keys keep the header, error, empty and footer items stable as rows come and
        // go; none may equal a joined row key.
        scope.item("modules_header") { ModulesHeaderContent(
            onOpenHomeModuleEditor
        ) }

        // The error item sits between the header and the rows and does not hide the rows.
        if (hasConnectionIssue) scope.item("error") { ErrorContent(
            errorMessage
        ) }

        // Each row is keyed by its module ids joined with "|", so a row holding modules with ids a
        // and b gets the key "a|b". Lazy lists reject duplicate keys, so every row must have a
        // distinct sequence of ids. The row value itself is ignored: the row content receives its
        // index and the whole list, and the selection lambda converts the chosen module to its id
        // for onSelect.
        scope.itemsIndexed(
            items = moduleRows,
            key = { _, row -> row.joinToString(separator = "|") { module -> module.id } },
        ) { index, _ ->
            HomeScreenItemContent(index, moduleRows, listEntrance, gridMode, density, tradingFailed, tradingStats, checkinFailed, moduleCheckinItems, checkinOverview, accountingFailed, recentAccountingEntries, accountingCategories, accountingCurrency, todoFailed, moduleTodoItems, changeFailed, changePreview, { onSelect(it.id) }, tradingState, checkinState, accountingState, accountingViewModel, todoState, todoViewModel, changeState)
        }

        // This checks visibleModules rather than moduleRows, and it is suppressed during a
        // connection issue, so the error and empty states never appear together.
        if (visibleModules.isEmpty() && !hasConnectionIssue) {
            scope.item("modules_empty") {
                ModulesEmptyContent(onOpenHomeModuleEditor)
            }
        }

        // The footer is always the last item and is sized by the same density as the rest of the
        // list.
        scope.item("footer") { FooterContent(
            density
        ) }
    }
}
