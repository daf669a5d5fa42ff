/*
 * Computes per-symbol and portfolio profit figures from trade records. Each per-symbol helper
 * filters the full record list by symbol id, so callers pass all records rather than a
 * pre-filtered list. calcSymbolStats combines net quantity, net principal and FIFO remaining
 * average cost with a market value taken from the symbol's recent price, and calcOverallStats runs
 * it for every symbol and aggregates the results. calcBuyRecordPnl looks at a single buy record on
 * its own. Any side string other than "buy" is treated as a sell.
 */
package com.tordabex.app.domain

import com.tordabex.app.data.model.OverallStats
import com.tordabex.app.data.model.SymbolStats
import com.tordabex.app.data.model.TradeRecord
import com.tordabex.app.data.model.TradingSymbol

/**
 * 统计口径：
 * - 持仓：买入记录计 quantity - sellQuantity，其他记录计 -quantity。
 * - 本金：买入 +amount，已平仓部分扣减 sellPrice*sellQuantity；其他记录计 -amount。
 * - 剩余均价：买入按 FIFO 剩余批次加权；卖出从最早批次冲减数量。
 * - 浮动盈亏：市值 - 本金；盈亏比：盈亏额 / 本金（净本金不大于 0 时不展示）。
 */
object TradingStats {

    /**
     * Returns null when the symbol has no records, so "no trades" stays distinct from a zero
     * holding. For example, a buy of 10 with sellQuantity 4 plus a sell of 3 gives 10 - 4 - 3 = 3.
     */
    fun calcNetQuantity(records: List<TradeRecord>, symbolId: String): Double? {
        val symbolRecords = records.filter { it.symbolId == symbolId }
        if (symbolRecords.isEmpty()) return null
        var total = 0.0
        symbolRecords.forEach { record ->
            total += if (record.side == "buy") {
                record.quantity - (record.sellQuantity ?: 0.0)
            } else {
                -record.quantity
            }
        }
        // A non-finite sum, for example from NaN or infinite quantities, is reported as null
        // rather than as a number.
        return total.takeIf { it.isFinite() }
    }

    /**
     * 净本金：买入 +amount，平仓收入从本金中扣减（sellPrice*sellQuantity）；其他记录 -amount。
     */
    fun calcNetPrincipal(records: List<TradeRecord>, symbolId: String): Double? {
        val symbolRecords = records.filter { it.symbolId == symbolId }
        if (symbolRecords.isEmpty()) return null
        var total = 0.0
        symbolRecords.forEach { record ->
            total += if (record.side == "buy") {
                val sellPrice = record.sellPrice
                val sellQty = record.sellQuantity
                /**
                 * Closed revenue is deducted only when both sellPrice and sellQuantity are set.
                 * For example, amount 1000 with sellPrice 12 and sellQty 50 contributes 1000 - 600
                 * = 400.
                 */
                val sellRev = if (sellPrice != null && sellQty != null) sellPrice * sellQty else 0.0
                record.amount - sellRev
            } else {
                -record.amount
            }
        }
        return total.takeIf { it.isFinite() }
    }

    /**
     * @param recentPriceOverride 为 null 时使用标的 [TradingSymbol.recentPrice]。
     */
    fun resolveMarketValue(
        symbol: TradingSymbol,
        records: List<TradeRecord>,
        recentPriceOverride: Double? = null
    ): Double? {
        val qty = calcNetQuantity(records, symbol.id) ?: return null
        // The override wins over the symbol's price; if both are null, or the quantity is null,
        // there is no market value.
        val price = recentPriceOverride ?: symbol.recentPrice ?: return null
        return (qty * price).takeIf { it.isFinite() }
    }

    /** 剩余持仓批次加权平均成本（按 tradedAt、createdAt 排序后 FIFO 冲减） */
    fun calcRemainingAvgBuyPrice(records: List<TradeRecord>, symbolId: String): Double? {
        val symbolRecords = records
            .filter { it.symbolId == symbolId }
            .sortedWith(compareBy({ it.tradedAt }, { it.createdAt }))
        // Queue of open lots, oldest first, because records are sorted by tradedAt and then
        // createdAt.
        val lots = mutableListOf<Pair<Double, Double>>() // remainingQty, unitCost
        symbolRecords.forEach { rec ->
            when (rec.side) {
                "buy" -> {
                    // The part already closed on the buy record itself is clamped to [0, quantity]
                    // before the rest opens a lot.
                    val sq = (rec.sellQuantity ?: 0.0).coerceIn(0.0, rec.quantity)
                    val remainingQty = (rec.quantity - sq).coerceAtLeast(0.0)
                    if (remainingQty > 0.0) {
                        lots.add(remainingQty to rec.price)
                    }
                }
                else -> {
                    var toSell = rec.quantity.coerceAtLeast(0.0)
                    // Sells consume lots from the front; any quantity beyond all open lots is
                    // simply dropped.
                    while (toSell > 0.0 && lots.isNotEmpty()) {
                        val first = lots.first()
                        val rq = first.first
                        val uc = first.second
                        val take = minOf(rq, toSell)
                        toSell -= take
                        val newRemain = rq - take
                        // A remainder at or below 1e-9 removes the lot, so float residue never
                        // keeps it alive. For example, lots 10@5 and 10@7 with a sell of 12 leave
                        // 8@7, which gives an average of 7.
                        if (newRemain <= 1e-9) lots.removeAt(0) else lots[0] = newRemain to uc
                    }
                }
            }
        }
        var tq = 0.0
        var cost = 0.0
        lots.forEach { (q, pr) ->
            tq += q
            cost += q * pr
        }
        // Returns null when no lot remains open.
        return if (tq > 0.0) cost / tq else null
    }

    fun calcSymbolStats(symbol: TradingSymbol, records: List<TradeRecord>): SymbolStats {
        val netQty = calcNetQuantity(records, symbol.id)
        val netPrincipal = calcNetPrincipal(records, symbol.id)
        val remainingAvg = calcRemainingAvgBuyPrice(records, symbol.id)

        val profitAmount: Double?
        val profitRatio: Double?

        if (netQty == null || netPrincipal == null) {
            profitAmount = null
            profitRatio = null
        } else {
            val mv = when {
                // A position within 1e-9 of zero is valued at 0 without needing a price, so a
                // fully closed symbol still reports profit as -netPrincipal.
                netQty in -1e-9..1e-9 -> 0.0
                else -> resolveMarketValue(symbol, records)
            }
            if (mv == null) {
                profitAmount = null
                profitRatio = null
            } else {
                profitAmount = mv - netPrincipal
                // The ratio is a percentage. For example, mv 1200 and principal 1000 give an
                // amount of 200 and a ratio of 20.0. It is omitted when principal is not positive.
                profitRatio = if (netPrincipal > 0.0) (profitAmount / netPrincipal) * 100.0 else null
            }
        }

        return SymbolStats(
            symbolId = symbol.id,
            profitAmount = profitAmount,
            profitRatio = profitRatio,
            avgBuyPrice = remainingAvg
        )
    }

    fun calcOverallStats(symbols: List<TradingSymbol>, records: List<TradeRecord>): OverallStats {
        val statsList = symbols.map { sym -> calcSymbolStats(sym, records) }

        val validProfits = statsList.filter { it.profitAmount != null }
        // Null only when no symbol produced a profit amount.
        val totalProfitAmount = if (validProfits.isNotEmpty()) {
            validProfits.sumOf { it.profitAmount ?: 0.0 }
        } else null

        var sumNetPrincipal = 0.0
        var sumProfitForRatio = 0.0
        // The ratio counts only symbols with a profit amount and positive net principal. For
        // example, 200 on 1000 and 50 on 500 give 250 / 1500 * 100 ≈ 16.67.
        for (sym in symbols) {
            val st = statsList.find { it.symbolId == sym.id } ?: continue
            val pa = st.profitAmount ?: continue
            val np = calcNetPrincipal(records, sym.id) ?: continue
            if (np <= 0.0) continue
            sumNetPrincipal += np
            sumProfitForRatio += pa
        }
        val totalProfitRatio = if (sumNetPrincipal > 0.0) {
            (sumProfitForRatio / sumNetPrincipal) * 100.0
        } else null

        return OverallStats(totalProfitAmount, totalProfitRatio)
    }

    /** 买入单盈亏：按已平仓部分与剩余持仓拆分计算。 */
    fun calcBuyRecordPnl(record: TradeRecord, recentPrice: Double?): BuyRecordPnl? {
        // Non-buy records and records with a non-positive price or quantity yield null.
        if (record.side != "buy" || record.price <= 0 || record.quantity <= 0) return null
        val sellQty = (record.sellQuantity ?: 0.0).coerceIn(0.0, record.quantity)
        val openQty = (record.quantity - sellQty).coerceAtLeast(0.0)
        var amount = 0.0
        var qtySum = 0.0
        if (sellQty > 0.0) {
            // A closed portion without a sellPrice makes the whole result null.
            val sp = record.sellPrice ?: return null
            amount += (sp - record.price) * sellQty
            qtySum += sellQty
        }
        if (openQty > 0.0) {
            // Without a current price, only the realized part is reported, and null is returned if
            // nothing was closed.
            if (recentPrice == null) {
                if (qtySum > 0.0) {
                    val stake = record.price * qtySum
                    return BuyRecordPnl(amount, if (stake > 0.0) (amount / stake) * 100.0 else null)
                }
                return null
            }
            amount += (recentPrice - record.price) * openQty
            qtySum += openQty
        }
        if (qtySum <= 0.0) return null
        // The stake is the cost of the counted quantity. For example, price 10 and qty 100, with
        // 40 sold at 12 and a recent price of 9, give 80 - 60 = 20 on 1000, which is 2.0.
        val stake = record.price * qtySum
        return BuyRecordPnl(amount, if (stake > 0.0) (amount / stake) * 100.0 else null)
    }
}
