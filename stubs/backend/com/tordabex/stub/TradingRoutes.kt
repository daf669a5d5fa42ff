// Stand-in for the backend's trading calls (the trading/* part of data/api/AssistantApi.kt): groups, symbols,
// trade records, sells and the overall strategy, kept in memory per user. A symbol's quantity, holding
// principal and market value are computed from its records on every answer.
package com.tordabex.stub

import com.tordabex.app.data.model.CreateTradeRecordRequest
import com.tordabex.app.data.model.CreateTradingGroupRequest
import com.tordabex.app.data.model.CreateTradingSymbolRequest
import com.tordabex.app.data.model.ReorderTradingGroupsRequest
import com.tordabex.app.data.model.ReorderTradingSymbolsRequest
import com.tordabex.app.data.model.SellTradeActionRequest
import com.tordabex.app.data.model.TradeRecord
import com.tordabex.app.data.model.TradingDisciplineData
import com.tordabex.app.data.model.TradingGroup
import com.tordabex.app.data.model.TradingSymbol
import com.tordabex.app.data.model.UpdateOverallStrategyRequest
import com.tordabex.app.data.model.UpdateTradeRecordRequest
import com.tordabex.app.data.model.UpdateTradingGroupRequest
import com.tordabex.app.data.model.UpdateTradingSymbolRequest
import com.tordabex.app.domain.TradingStats

class TradingData {
    val groups = mutableListOf<TradingGroup>()
    val symbols = mutableListOf<TradingSymbol>()
    val records = mutableListOf<TradeRecord>()
    var overallStrategy: String? = null
    private var nextId = 1L

    fun newId(prefix: String) = "$prefix${nextId++}"

    fun symbol(id: String) = symbols.firstOrNull { it.id == id } ?: throw ApiError(404, "标的不存在")
    fun record(id: String) = records.firstOrNull { it.id == id } ?: throw ApiError(404, "交易记录不存在")
    fun group(id: String) = groups.firstOrNull { it.id == id } ?: throw ApiError(404, "分组不存在")

    /** The symbol as answered: its holding figures computed from its records. */
    fun withHolding(s: TradingSymbol) = s.copy(
        quantity = TradingStats.calcNetQuantity(records, s.id),
        holdingPrincipal = TradingStats.calcNetPrincipal(records, s.id),
        currentMarketValue = TradingStats.resolveMarketValue(s, records),
    )

    fun sortedGroups() = groups.sortedBy { it.sortOrder }
    fun sortedSymbols() = symbols.sortedBy { it.sortOrder }.map { withHolding(it) }

    fun snapshot() = TradingDisciplineData(
        buyReasons = BUY_REASONS,
        sellReasons = SELL_REASONS,
        overallStrategy = overallStrategy,
        groups = sortedGroups(),
        symbols = sortedSymbols(),
        records = records.sortedByDescending { it.tradedAt },
    )

    fun replace(old: TradingSymbol, new: TradingSymbol) { symbols[symbols.indexOf(old)] = new }
    fun replace(old: TradeRecord, new: TradeRecord) { records[records.indexOf(old)] = new }

    companion object {
        val BUY_REASONS = listOf("跌破买入阈值", "估值偏低", "分批建仓", "回调加仓")
        val SELL_REASONS = listOf("达到卖出阈值", "估值偏高", "分批止盈", "止损")
    }
}

private fun now() = StubBackend.isoNow()

private fun requireName(name: String?): String =
    name?.trim()?.takeIf { it.isNotEmpty() } ?: throw ApiError(400, "请填写分组名称")

private fun checkRecord(side: String, price: Double, quantity: Double, reason: String, plannedSellPrice: Double?) {
    if (side != "buy" && side != "sell") throw ApiError(400, "交易方向无效")
    if (price <= 0) throw ApiError(400, "价格必须大于 0")
    if (quantity <= 0) throw ApiError(400, "数量必须大于 0")
    if (reason.isBlank()) throw ApiError(400, "请填写理由")
    if (plannedSellPrice != null && plannedSellPrice <= 0) throw ApiError(400, "计划卖出价格必须大于 0")
}

fun Routes.tradingRoutes(backend: StubBackend) {
    fun data(call: Call) = call.user.store("trading") { TradingData() }

    get("trading") { call -> data(call).let { synchronized(it) { it.snapshot() } } }

    put("trading/overall-strategy") { call ->
        val d = data(call)
        val body = call.body(UpdateOverallStrategyRequest::class.java)
        synchronized(d) {
            d.overallStrategy = body.overallStrategy?.takeIf { it.isNotBlank() }
            d.snapshot()
        }
    }

    post("trading/groups") { call ->
        val d = data(call)
        val name = requireName(call.body(CreateTradingGroupRequest::class.java).name)
        synchronized(d) {
            val t = now()
            TradingGroup(d.newId("g"), name, (d.groups.maxOfOrNull { it.sortOrder } ?: -1) + 1, t, t)
                .also { d.groups += it }
        }
    }

    put("trading/groups/reorder") { call ->
        val d = data(call)
        val ids = call.body(ReorderTradingGroupsRequest::class.java).ids.orEmpty()
        synchronized(d) {
            val order = d.groups.sortedBy { g -> ids.indexOf(g.id).let { if (it < 0) Int.MAX_VALUE else it } }
            d.groups.clear()
            order.forEachIndexed { i, g -> d.groups += g.copy(sortOrder = i) }
            d.sortedGroups()
        }
    }

    put("trading/groups/{id}") { call ->
        val d = data(call)
        val body = call.body(UpdateTradingGroupRequest::class.java)
        synchronized(d) {
            val g = d.group(call.param("id"))
            val name = if (call.has("name")) requireName(body.name) else g.name
            g.copy(name = name, updatedAt = now()).also { d.groups[d.groups.indexOf(g)] = it }
        }
    }

    delete("trading/groups/{id}") { call ->
        val d = data(call)
        synchronized(d) {
            val g = d.group(call.param("id"))
            d.groups.remove(g)
            d.symbols.toList().filter { g.id in it.groupIds }.forEach { s -> d.replace(s, s.copy(groupIds = s.groupIds - g.id)) }
        }
        null
    }

    post("trading/symbols") { call ->
        val d = data(call)
        val body = call.body(CreateTradingSymbolRequest::class.java)
        val code = body.code?.trim().orEmpty()
        val name = body.name?.trim().orEmpty()
        if (code.isEmpty() || name.isEmpty()) throw ApiError(400, "请填写代码和名称")
        synchronized(d) {
            val t = now()
            val s = TradingSymbol(
                id = d.newId("s"),
                code = code,
                name = name,
                sortOrder = (d.symbols.maxOfOrNull { it.sortOrder } ?: -1) + 1,
                buyThreshold = body.buyThreshold,
                sellThreshold = body.sellThreshold,
                recentPrice = body.recentPrice,
                historicalHighPrice = body.historicalHighPrice,
                emptyPositionAmount = body.emptyPositionAmount,
                strategyRemark = body.strategyRemark?.takeIf { it.isNotBlank() },
                groupIds = body.groupIds.orEmpty().filter { id -> d.groups.any { it.id == id } },
                createdAt = t,
                updatedAt = t,
            )
            d.symbols += s
            d.withHolding(s)
        }
    }

    put("trading/symbols/reorder") { call ->
        val d = data(call)
        val ids = call.body(ReorderTradingSymbolsRequest::class.java).ids.orEmpty()
        synchronized(d) {
            val order = d.symbols.sortedWith(
                compareBy<TradingSymbol> { s -> ids.indexOf(s.id).let { if (it < 0) Int.MAX_VALUE else it } }.thenBy { it.sortOrder },
            )
            d.symbols.clear()
            order.forEachIndexed { i, s -> d.symbols += s.copy(sortOrder = i) }
            d.sortedSymbols()
        }
    }

    // Partial: a field left out (or null) keeps its value; groupIds [] clears the groups, a blank remark clears it.
    put("trading/symbols/{id}") { call ->
        val d = data(call)
        val b = call.body(UpdateTradingSymbolRequest::class.java)
        synchronized(d) {
            val s = d.symbol(call.param("id"))
            val code = b.code?.trim()?.also { if (it.isEmpty()) throw ApiError(400, "请填写代码和名称") } ?: s.code
            val name = b.name?.trim()?.also { if (it.isEmpty()) throw ApiError(400, "请填写代码和名称") } ?: s.name
            val updated = s.copy(
                code = code,
                name = name,
                buyThreshold = b.buyThreshold ?: s.buyThreshold,
                sellThreshold = b.sellThreshold ?: s.sellThreshold,
                recentPrice = b.recentPrice ?: s.recentPrice,
                historicalHighPrice = b.historicalHighPrice ?: s.historicalHighPrice,
                emptyPositionAmount = b.emptyPositionAmount ?: s.emptyPositionAmount,
                strategyRemark = if (b.strategyRemark != null) b.strategyRemark?.takeIf { it.isNotBlank() } else s.strategyRemark,
                groupIds = b.groupIds?.filter { id -> d.groups.any { it.id == id } } ?: s.groupIds,
                updatedAt = now(),
            )
            d.replace(s, updated)
            d.withHolding(updated)
        }
    }

    delete("trading/symbols/{id}") { call ->
        val d = data(call)
        synchronized(d) {
            val s = d.symbol(call.param("id"))
            d.symbols.remove(s)
            d.records.removeAll { it.symbolId == s.id }
        }
        null
    }

    post("trading/records") { call ->
        val d = data(call)
        val b = call.body(CreateTradeRecordRequest::class.java)
        synchronized(d) {
            d.symbol(b.symbolId ?: "")
            val reason = b.reason?.trim().orEmpty()
            checkRecord(b.side.orEmpty(), b.price, b.quantity, reason, b.plannedSellPrice)
            val t = now()
            TradeRecord(
                id = d.newId("r"),
                symbolId = b.symbolId,
                side = b.side,
                tradedAt = b.tradedAt?.takeIf { it.isNotBlank() } ?: t,
                price = b.price,
                quantity = b.quantity,
                amount = b.price * b.quantity,
                reason = reason,
                result = b.result?.takeIf { it.isNotBlank() },
                plannedSellPrice = if (b.side == "buy") b.plannedSellPrice else null,
                createdAt = t,
                updatedAt = t,
            ).also { d.records += it }
        }
    }

    put("trading/records/{id}") { call ->
        val d = data(call)
        val b = call.body(UpdateTradeRecordRequest::class.java)
        synchronized(d) {
            val r = d.record(call.param("id"))
            d.symbol(r.symbolId)
            val side = b.side ?: r.side
            val price = b.price ?: r.price
            val quantity = b.quantity ?: r.quantity
            val reason = b.reason?.trim() ?: r.reason
            val planned = if (side == "buy") b.plannedSellPrice ?: r.plannedSellPrice else null
            checkRecord(side, price, quantity, reason, planned)
            val updated = r.copy(
                side = side,
                tradedAt = b.tradedAt?.takeIf { it.isNotBlank() } ?: r.tradedAt,
                price = price,
                quantity = quantity,
                amount = price * quantity,
                reason = reason,
                result = if (call.has("result")) b.result?.takeIf { it.isNotBlank() } else r.result,
                plannedSellPrice = planned,
                // A record turned into a sell keeps no sell action.
                sellPrice = if (side == "buy") r.sellPrice else null,
                sellQuantity = if (side == "buy") r.sellQuantity?.coerceAtMost(quantity) else null,
                soldAt = if (side == "buy") r.soldAt else null,
                updatedAt = now(),
            )
            d.replace(r, updated)
            updated
        }
    }

    delete("trading/records/{id}") { call ->
        val d = data(call)
        synchronized(d) { d.records.remove(d.record(call.param("id"))) }
        null
    }

    put("trading/records/{id}/sell") { call ->
        val d = data(call)
        val b = call.body(SellTradeActionRequest::class.java)
        synchronized(d) {
            val r = d.record(call.param("id"))
            if (r.side != "buy") throw ApiError(400, "只有买入记录可以登记卖出")
            if (b.sellPrice <= 0) throw ApiError(400, "卖出价格必须大于 0")
            if (b.sellQuantity <= 0 || b.sellQuantity > r.quantity) throw ApiError(400, "卖出数量必须大于 0 且不超过买入数量")
            r.copy(
                sellPrice = b.sellPrice,
                sellQuantity = b.sellQuantity,
                soldAt = b.soldAt?.takeIf { it.isNotBlank() } ?: now(),
                updatedAt = now(),
            ).also { d.replace(r, it) }
        }
    }

    delete("trading/records/{id}/sell") { call ->
        val d = data(call)
        synchronized(d) {
            val r = d.record(call.param("id"))
            if (r.side != "buy") throw ApiError(400, "只有买入记录可以登记卖出")
            r.copy(sellPrice = null, sellQuantity = null, soldAt = null, updatedAt = now()).also { d.replace(r, it) }
        }
    }
}
