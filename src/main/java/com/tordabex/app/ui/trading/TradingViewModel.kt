/*
 * Holds the trading screen's whole state in one StateFlow of TradingUiState and sends data actions
 * through TradingRepository, MarketQuoteFetcher and TradingUiStore. Most mutating actions run in
 * viewModelScope, report a message through an onDone callback and then call load(). load()
 * refetches everything, keeps or resets the selected symbol and refills the symbol edit form from
 * it. The detail, manage, price-log, remark, overall-strategy and symbol-edit pages are visibility
 * flags in the same state, so opening or closing one is just a copy of that state. The batch price
 * update walks the symbols one at a time with a countdown between quote fetches, patches each
 * result into state, stores a run log in TradingUiStore and reloads at the end.
 */
package com.tordabex.app.ui.trading

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.tordabex.app.data.ApiException
import com.tordabex.app.data.TradingRepository
import com.tordabex.app.data.TradingUiStore
import com.tordabex.app.data.model.CreateTradeRecordRequest
import com.tordabex.app.data.model.CreateTradingGroupRequest
import com.tordabex.app.data.model.CreateTradingSymbolRequest
import com.tordabex.app.data.model.MarketQuote
import com.tordabex.app.data.model.OverallStats
import com.tordabex.app.data.model.PriceBatchUpdateLog
import com.tordabex.app.data.model.PriceBatchUpdateLogItem
import com.tordabex.app.data.model.SellTradeActionRequest
import com.tordabex.app.data.model.SymbolStats
import com.tordabex.app.data.model.TradeRecord
import com.tordabex.app.data.model.TradingSymbol
import com.tordabex.app.data.model.UpdateOverallStrategyRequest
import com.tordabex.app.data.model.UpdateTradeRecordRequest
import com.tordabex.app.data.model.UpdateTradingGroupRequest
import com.tordabex.app.data.model.UpdateTradingSymbolRequest
import com.tordabex.app.data.quote.MarketQuoteFetcher
import com.tordabex.app.domain.TradingStats
import com.tordabex.app.domain.parseOptionalDouble
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class TradingViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Repository for symbols, groups, records and the overall strategy; every network or storage
     * call below goes through it.
     */
    private val repo = TradingRepository(app)
    /**
     * Local store that answers which symbols have auto-update disabled and keeps the last batch
     * price log across sessions.
     */
    private val uiStore = TradingUiStore(app)

    /**
     * Seeded with the stored batch log so the price log page has content before the first load()
     * finishes.
     */
    private val _uiState = MutableStateFlow(
        TradingUiState(lastPriceBatchLog = uiStore.lastPriceBatchLog()),
    )
    val uiState: StateFlow<TradingUiState> = _uiState.asStateFlow()

    init {
        // Forces loading off until load() runs, so nothing shows a spinner before data is
        // requested.
        _uiState.update { it.copy(loading = false) }
    }

    /**
     * onFinished runs from the finally block however the coroutine ends, which suits callers such
     * as a pull-to-refresh indicator that must always stop.
     */
    fun load(onFinished: (() -> Unit)? = null) {
        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    loading = it.data == null,
                )
            }
            try {
                val data = repo.load()
                // Keeps the previous selection if that id still exists in the new data, else falls
                // back to the first symbol, else null. Example: symbols [a, c] after "b" was
                // deleted while selected gives "a".
                val selected = _uiState.value.selectedSymbolId
                    ?.takeIf { id -> data.symbols.any { it.id == id } }
                    ?: data.symbols.firstOrNull()?.id
                _uiState.update {
                    it.copy(
                        loading = false,
                        data = data,
                        selectedSymbolId = selected,
                        error = null,
                        lastPriceBatchLog = uiStore.lastPriceBatchLog(),
                    )
                }
                if (selected != null) {
                    // Runs after the state update because syncFormFromSymbol looks the symbol up
                    // in _uiState.value.data, which must already hold the new list.
                    syncFormFromSymbol(selected)
                }
            } catch (e: ApiException) {
                // ApiException is caught first so its message is used as is, even when null; other
                // exceptions fall back to a fixed message.
                _uiState.update { it.copy(loading = false, error = e.message) }
            } catch (e: Exception) {
                _uiState.update { it.copy(loading = false, error = e.message ?: "加载失败") }
            } finally {
                onFinished?.invoke()
            }
        }
    }

    fun selectSymbol(id: String) {
        _uiState.update { it.copy(selectedSymbolId = id) }
        // The form is rebuilt from the stored symbol on every selection, so unsaved edits for the
        // previous symbol are discarded.
        syncFormFromSymbol(id)
    }

    fun openDetail(id: String) {
        selectSymbol(id)
        _uiState.update { it.copy(detailVisible = true) }
    }

    /** A symbol card's records: its detail page. */
    fun openRecords(id: String) = openDetail(id)

    /** A symbol card's trade: its detail page with the add-record sheet open. */
    fun openTrade(id: String) {
        openDetail(id)
        // A one-shot request: it stays true until the UI calls consumeRecordFormRequest, so the
        // add-record sheet opens once and not on every recomposition.
        _uiState.update { it.copy(recordFormRequested = true) }
    }

    fun consumeRecordFormRequest() {
        _uiState.update { it.copy(recordFormRequested = false) }
    }

    /** The top bar's add: symbols are created on the manage page. */
    fun openCreateEditor() = openManage()

    fun closeDetail() {
        // Closes every page that belongs to the detail view along with it; manage, price-log and
        // overall-strategy flags are left as they are.
        _uiState.update {
            it.copy(
                detailVisible = false,
                remarkViewVisible = false,
                remarkEditVisible = false,
                symbolEditVisible = false,
            )
        }
    }

    fun openManage() {
        _uiState.update { it.copy(manageVisible = true) }
    }

    fun closeManage() {
        _uiState.update { it.copy(manageVisible = false) }
    }

    fun openPriceLog() {
        // Re-reads the log from the store so the page shows the latest saved run.
        _uiState.update { it.copy(priceLogVisible = true, lastPriceBatchLog = uiStore.lastPriceBatchLog()) }
    }

    fun closePriceLog() {
        _uiState.update { it.copy(priceLogVisible = false) }
    }

    fun startBatchPriceUpdate(onDone: (String) -> Unit) {
        // Ignores a second start while a run is in progress; the callback is not invoked in that
        // case.
        if (_uiState.value.batchUpdating) return
        val symbols = _uiState.value.data?.symbols.orEmpty()
        if (symbols.isEmpty()) {
            onDone("暂无标的")
            return
        }
        // targets is used only for the progress total; the loop below walks all symbols and checks
        // the disabled flag again for each one.
        val targets = symbols.filter { !uiStore.isAutoUpdateDisabled(it.id) }
        if (targets.isEmpty()) {
            onDone("没有可自动更新的标的")
            return
        }

        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    batchUpdating = true,
                    batchTotal = targets.size,
                    batchCurrent = 0,
                    batchProgressText = "准备更新…",
                    batchSymbolId = null,
                    batchSymbolName = "",
                    batchSymbolCode = "",
                    batchWaitSeconds = 0,
                )
            }
            val entries = mutableListOf<PriceBatchUpdateLogItem>()
            try {
                var index = 0

                for (symbol in symbols) {
                    if (uiStore.isAutoUpdateDisabled(symbol.id)) {
                        // A disabled symbol is still logged, with the same before and after price,
                        // so the log lists every symbol of the run.
                        entries += PriceBatchUpdateLogItem(
                            symbolId = symbol.id,
                            code = symbol.code,
                            name = symbol.name,
                            skipped = true,
                            beforePrice = symbol.recentPrice,
                            afterPrice = symbol.recentPrice,
                            buyThreshold = symbol.buyThreshold,
                            sellThreshold = symbol.sellThreshold,
                        )
                        continue
                    }

                    // index counts only fetched symbols, so progress reads n of targets.size and
                    // skipped symbols never advance it.
                    index++
                    // Count down between consecutive quote fetches
                    if (index > 1) {
                        // Before every fetch except the first, counts down 5, 4, 3, 2, 1 with one
                        // second per step. Example: three targets means two countdowns, about ten
                        // seconds of waiting in total.
                        for (wait in 5 downTo 1) {
                            publishBatchProgress(index, targets.size, symbol, wait)
                            delay(1000)
                        }
                    }
                    publishBatchProgress(index, targets.size, symbol, 0)
                    // The before price is taken from current state, falling back to the snapshot
                    // taken at the start if the symbol is no longer present.
                    val oldPrice = _uiState.value.data?.symbols?.firstOrNull { it.id == symbol.id }?.recentPrice
                        ?: symbol.recentPrice

                    try {
                        val quote = MarketQuoteFetcher.fetch(symbol.code)
                        val price = quote.price
                        val latest = _uiState.value.data?.symbols?.firstOrNull { it.id == symbol.id } ?: symbol
                        val historical = latest.historicalHighPrice
                        // The historical high is sent only when none is stored or the quote beats
                        // it; otherwise null is sent. Example: stored high 12.0, quote 12.5 sends
                        // 12.5; quote 11.0 sends null.
                        val updateHistory = historical == null || price > historical
                        val updated = repo.updateSymbol(
                            symbol.id,
                            UpdateTradingSymbolRequest(
                                recentPrice = price,
                                historicalHighPrice = if (updateHistory) price else null,
                            ),
                        )
                        // Writes the returned symbol into state right away, so the new price shows
                        // during the run without a full reload.
                        patchSymbol(updated)
                        entries += PriceBatchUpdateLogItem(
                            symbolId = symbol.id,
                            code = symbol.code,
                            name = symbol.name,
                            beforePrice = oldPrice,
                            afterPrice = updated.recentPrice ?: price,
                            buyThreshold = latest.buyThreshold,
                            sellThreshold = latest.sellThreshold,
                        )
                    } catch (e: Exception) {
                        // A failure for one symbol is recorded with a null after price and its
                        // message, and the loop moves on to the next symbol.
                        entries += PriceBatchUpdateLogItem(
                            symbolId = symbol.id,
                            code = symbol.code,
                            name = symbol.name,
                            beforePrice = oldPrice,
                            afterPrice = null,
                            buyThreshold = symbol.buyThreshold,
                            sellThreshold = symbol.sellThreshold,
                            error = e.message ?: "获取失败",
                        )
                    }
                }

                val log = PriceBatchUpdateLog(
                    updatedAtMillis = System.currentTimeMillis(),
                    items = entries,
                )
                // The log is saved to the store before state is updated, so it survives the view
                // model and later sessions.
                uiStore.saveLastPriceBatchLog(log)
                _uiState.update {
                    it.copy(
                        lastPriceBatchLog = log,
                    )
                }
                // load() launches its own coroutine and is not awaited, so onDone below can fire
                // before the refresh completes.
                load()
                // Each entry is counted once: updated means neither skipped nor failed. Example:
                // five symbols with one disabled and one failed fetch gives updated 3, failed 1,
                // skipped 1.
                val updated = entries.count { !it.skipped && it.error == null }
                val failed = entries.count { it.error != null }
                val skipped = entries.count { it.skipped }
                val message = buildString {
                    append("已更新 $updated 个")
                    // The failed and skipped parts are added only when their count is above zero.
                    if (failed > 0) append("，失败 $failed 个")
                    if (skipped > 0) append("，跳过 $skipped 个")
                }
                onDone(message)
            } finally {
                // Runs on success, on an exception and on cancellation, so the progress fields are
                // always reset and a new run can start.
                _uiState.update {
                    it.copy(
                        batchUpdating = false,
                        batchProgressText = "",
                        batchCurrent = 0,
                        batchTotal = 0,
                        batchSymbolId = null,
                        batchSymbolName = "",
                        batchSymbolCode = "",
                        batchWaitSeconds = 0,
                    )
                }
            }
        }
    }

    private fun publishBatchProgress(done: Int, total: Int, symbol: TradingSymbol, waitSec: Int) {
        // waitSec above zero shows the countdown label; zero shows the done/total label for the
        // symbol being fetched.
        val label = if (waitSec > 0) "${waitSec}秒后更新 ${symbol.name}" else "正在更新 $done/$total  ${symbol.name}"
        _uiState.update {
            it.copy(
                batchUpdating = true,
                batchCurrent = done,
                batchTotal = total,
                batchProgressText = label,
                batchSymbolId = symbol.id,
                batchSymbolCode = symbol.code,
                batchSymbolName = symbol.name,
                batchWaitSeconds = waitSec,
            )
        }
    }

    /**
     * Replaces the symbol with the same id and keeps list order; if no data is loaded, state stays
     * unchanged.
     */
    private fun patchSymbol(updated: TradingSymbol) {
        _uiState.update { state ->
            val data = state.data ?: return@update state
            val symbols = data.symbols.map { if (it.id == updated.id) updated else it }
            state.copy(data = data.copy(symbols = symbols))
        }
    }

    fun openRemarkView(id: String? = null) {
        // With an id the symbol is selected first; without one the current selection is kept.
        id?.let { selectSymbol(it) }
        // The view and edit pages for the remark exclude each other: opening one always closes the
        // other.
        _uiState.update {
            it.copy(
                remarkViewVisible = true,
                remarkEditVisible = false,
            )
        }
    }

    fun closeRemarkView() {
        _uiState.update { it.copy(remarkViewVisible = false) }
    }

    fun openRemarkEdit() {
        _uiState.update {
            it.copy(
                remarkEditVisible = true,
                remarkViewVisible = false,
            )
        }
    }

    fun closeRemarkEdit() {
        _uiState.update { it.copy(remarkEditVisible = false) }
    }

    fun closeRemarkPages() {
        _uiState.update {
            it.copy(remarkViewVisible = false, remarkEditVisible = false)
        }
    }

    fun openOverallStrategyView() {
        // The overall-strategy view and edit pages follow the same rule: only one of the two is
        // visible at a time.
        _uiState.update {
            it.copy(
                overallStrategyViewVisible = true,
                overallStrategyEditVisible = false,
            )
        }
    }

    fun closeOverallStrategyView() {
        _uiState.update { it.copy(overallStrategyViewVisible = false) }
    }

    fun openOverallStrategyEdit() {
        _uiState.update {
            it.copy(
                overallStrategyEditVisible = true,
                overallStrategyViewVisible = false,
            )
        }
    }

    fun closeOverallStrategyEdit() {
        _uiState.update { it.copy(overallStrategyEditVisible = false) }
    }

    fun closeOverallStrategyPages() {
        _uiState.update {
            it.copy(overallStrategyViewVisible = false, overallStrategyEditVisible = false)
        }
    }

    fun openSymbolEdit() {
        val id = _uiState.value.selectedSymbolId
        // Refills the form from stored data each time the editor opens, so it never starts from
        // leftover edits.
        if (id != null) syncFormFromSymbol(id)
        _uiState.update { it.copy(symbolEditVisible = true) }
    }

    fun closeSymbolEdit() {
        _uiState.update { it.copy(symbolEditVisible = false) }
    }

    /**
     * The transform runs inside MutableStateFlow.update, which can call it more than once when
     * writes race, so it should only derive a new form from the one it is given.
     */
    fun updateForm(update: (SymbolFormState) -> SymbolFormState) {
        _uiState.update { it.copy(symbolForm = update(it.symbolForm)) }
    }

    private fun syncFormFromSymbol(id: String) {
        // Returns without change when no data is loaded or the id is not in the list.
        val symbol = _uiState.value.data?.symbols?.firstOrNull { it.id == id } ?: return
        _uiState.update {
            it.copy(
                symbolForm = SymbolFormState(
                    code = symbol.code,
                    name = symbol.name,
                    buyThreshold = symbol.buyThreshold?.toString().orEmpty(),
                    sellThreshold = symbol.sellThreshold?.toString().orEmpty(),
                    recentPrice = symbol.recentPrice?.toString().orEmpty(),
                    historicalHighPrice = symbol.historicalHighPrice?.toString().orEmpty(),
                    emptyPositionAmount = symbol.emptyPositionAmount?.toString().orEmpty(),
                    groupIds = symbol.groupIds,
                ),
            )
        }
    }

    fun saveSymbolFields(onDone: (String) -> Unit) {
        // With no symbol selected, this returns without invoking onDone.
        val id = _uiState.value.selectedSymbolId ?: return
        val form = _uiState.value.symbolForm
        val code = form.code.trim()
        val name = form.name.trim()
        // Code and name are trimmed first, so text made only of spaces counts as empty and no
        // request is sent.
        if (code.isEmpty() || name.isEmpty()) {
            onDone("请填写代码和名称")
            return
        }
        viewModelScope.launch {
            try {
                // Sends every form field at once; the numeric text fields go through
                // parseOptionalDouble.
                repo.updateSymbol(
                    id,
                    UpdateTradingSymbolRequest(
                        code = code,
                        name = name,
                        buyThreshold = parseOptionalDouble(form.buyThreshold),
                        sellThreshold = parseOptionalDouble(form.sellThreshold),
                        recentPrice = parseOptionalDouble(form.recentPrice),
                        historicalHighPrice = parseOptionalDouble(form.historicalHighPrice),
                        emptyPositionAmount = parseOptionalDouble(form.emptyPositionAmount),
                        groupIds = form.groupIds,
                    ),
                )
                onDone("标的信息已更新")
                // load() is launched after onDone and not awaited; the same order is used by the
                // create, update and delete actions below.
                load()
            } catch (e: Exception) {
                onDone(e.message ?: "保存失败")
            }
        }
    }

    fun createSymbol(request: CreateTradingSymbolRequest, onDone: (String) -> Unit) {
        viewModelScope.launch {
            try {
                repo.createSymbol(request)
                onDone("标的已添加")
                load()
            } catch (e: Exception) {
                onDone(e.message ?: "保存失败")
            }
        }
    }

    fun createGroup(name: String, onDone: (String) -> Unit) {
        viewModelScope.launch {
            try {
                // The name is trimmed before sending; no empty check is made here.
                repo.createGroup(CreateTradingGroupRequest(name.trim()))
                onDone("分组已添加")
                load()
            } catch (e: Exception) {
                onDone(e.message ?: "保存失败")
            }
        }
    }

    fun updateGroup(id: String, name: String, onDone: (String) -> Unit) {
        viewModelScope.launch {
            try {
                repo.updateGroup(id, UpdateTradingGroupRequest(name.trim()))
                onDone("分组已更新")
                load()
            } catch (e: Exception) {
                onDone(e.message ?: "保存失败")
            }
        }
    }

    fun deleteGroup(id: String, onDone: (String) -> Unit) {
        viewModelScope.launch {
            try {
                repo.deleteGroup(id)
                onDone("分组已删除")
                load()
            } catch (e: Exception) {
                onDone(e.message ?: "删除失败")
            }
        }
    }

    fun reorderGroups(ids: List<String>, onDone: (String) -> Unit) {
        viewModelScope.launch {
            try {
                repo.reorderGroups(ids)
                load()
                onDone("排序已更新")
            } catch (e: Exception) {
                onDone(e.message ?: "排序失败")
            }
        }
    }

    fun reorderSymbols(ids: List<String>, onDone: (String) -> Unit) {
        viewModelScope.launch {
            try {
                // On success the returned order is written straight into state, with no full
                // reload.
                val symbols = repo.reorderSymbols(ids)
                _uiState.update { state ->
                    val data = state.data ?: return@update state
                    state.copy(data = data.copy(symbols = symbols))
                }
                onDone("排序已更新")
            } catch (e: Exception) {
                // On failure the data is reloaded from the repository so state matches the stored
                // order again.
                load()
                onDone(e.message ?: "排序失败")
            }
        }
    }

    fun updateRecentPrice(id: String, price: Double, onDone: (String) -> Unit) {
        // Zero and negative prices are rejected before any request.
        if (price <= 0) {
            onDone("请输入有效价格")
            return
        }
        val current = _uiState.value.data?.symbols?.firstOrNull { it.id == id }
        // The check runs on the state snapshot before launching; if the symbol is not in state the
        // high is treated as missing, so the price is also sent as the new high.
        val historical = current?.historicalHighPrice
        val updateHistory = historical == null || price > historical
        viewModelScope.launch {
            try {
                repo.updateSymbol(
                    id,
                    UpdateTradingSymbolRequest(
                        recentPrice = price,
                        historicalHighPrice = if (updateHistory) price else null,
                    ),
                )
                onDone("最新价格已更新")
                load()
            } catch (e: Exception) {
                onDone(e.message ?: "保存失败")
            }
        }
    }

    fun fetchMarketQuote(code: String, onDone: (Result<MarketQuote>) -> Unit) {
        viewModelScope.launch {
            // Any throwable from the fetch is passed on as a failed Result; nothing is written to
            // state.
            runCatching { MarketQuoteFetcher.fetch(code) }
                .onSuccess { onDone(Result.success(it)) }
                .onFailure { onDone(Result.failure(it)) }
        }
    }

    fun updateSymbol(id: String, request: UpdateTradingSymbolRequest, onDone: (String) -> Unit) {
        viewModelScope.launch {
            try {
                repo.updateSymbol(id, request)
                onDone("标的已更新")
                load()
            } catch (e: Exception) {
                onDone(e.message ?: "保存失败")
            }
        }
    }

    fun updateStrategyRemark(id: String, remark: String, onDone: (String) -> Unit) {
        viewModelScope.launch {
            try {
                repo.updateSymbol(
                    id,
                    UpdateTradingSymbolRequest(strategyRemark = remark),
                )
                onDone("策略备注已更新")
                load()
            } catch (e: Exception) {
                onDone(e.message ?: "保存失败")
            }
        }
    }

    fun updateOverallStrategy(strategy: String, onDone: (String) -> Unit) {
        viewModelScope.launch {
            try {
                val data = repo.updateOverallStrategy(
                    UpdateOverallStrategyRequest(strategy.takeIf { it.isNotBlank() }),
                )
                // The returned data replaces state directly; selection and form are not
                // revalidated as load() would do.
                _uiState.update { it.copy(data = data, error = null) }
                onDone("总交易策略已更新")
            } catch (e: Exception) {
                onDone(e.message ?: "保存失败")
            }
        }
    }

    fun deleteSymbol(id: String, onDone: (String) -> Unit) {
        viewModelScope.launch {
            try {
                repo.deleteSymbol(id)
                onDone("标的已删除")
                // The reload also repairs the selection: a deleted selected symbol falls back to
                // the first remaining one.
                load()
            } catch (e: Exception) {
                onDone(e.message ?: "删除失败")
            }
        }
    }

    fun createRecord(request: CreateTradeRecordRequest, onDone: (String) -> Unit) {
        viewModelScope.launch {
            try {
                repo.createRecord(request)
                onDone("交易记录已添加")
                load()
            } catch (e: Exception) {
                onDone(e.message ?: "保存失败")
            }
        }
    }

    fun updateRecord(id: String, request: UpdateTradeRecordRequest, onDone: (String) -> Unit) {
        viewModelScope.launch {
            try {
                repo.updateRecord(id, request)
                onDone("交易记录已更新")
                load()
            } catch (e: Exception) {
                onDone(e.message ?: "保存失败")
            }
        }
    }

    fun deleteRecord(id: String, onDone: (String) -> Unit) {
        viewModelScope.launch {
            try {
                repo.deleteRecord(id)
                onDone("交易记录已删除")
                load()
            } catch (e: Exception) {
                onDone(e.message ?: "删除失败")
            }
        }
    }

    fun upsertSellAction(id: String, request: SellTradeActionRequest, onDone: (String) -> Unit) {
        viewModelScope.launch {
            try {
                repo.upsertSellAction(id, request)
                onDone("卖出动作已保存")
                load()
            } catch (e: Exception) {
                onDone(e.message ?: "保存失败")
            }
        }
    }

    fun clearSellAction(id: String, onDone: (String) -> Unit) {
        viewModelScope.launch {
            try {
                repo.clearSellAction(id)
                onDone("卖出动作已清除")
                load()
            } catch (e: Exception) {
                onDone(e.message ?: "清除失败")
            }
        }
    }

    fun selectedSymbol(): TradingSymbol? {
        val state = _uiState.value
        // Null when nothing is selected, no data is loaded or the selected id is not in the list.
        return state.data?.symbols?.firstOrNull { it.id == state.selectedSymbolId }
    }

    fun symbolRecords(): List<TradeRecord> {
        // Empty when nothing is selected; otherwise only that symbol's records, in descending
        // order of tradedAt.
        val id = _uiState.value.selectedSymbolId ?: return emptyList()
        return _uiState.value.data?.records.orEmpty()
            .filter { it.symbolId == id }
            .sortedByDescending { it.tradedAt }
    }

    /**
     * Recomputed from the current snapshot on every call; null until data has loaded.
     */
    fun overallStats(): OverallStats? =
        _uiState.value.data?.let { TradingStats.calcOverallStats(it.symbols, it.records) }

    /**
     * Null when no symbol is selected; records are passed in full and not filtered by symbol here.
     */
    fun symbolStats(): SymbolStats? = selectedSymbol()?.let {
        TradingStats.calcSymbolStats(it, _uiState.value.data?.records.orEmpty())
    }
}
