/*
 * Checks TradingStats against small hand-built trade lists, with each expected value worked out
 * from prices and quantities. Records come from rec, which builds a buy or sell with amount price
 * * qty; a buy may also carry a partial sale through sellPrice and sellQty. Symbols come from sym,
 * where only the id and an optional recent price vary. Each test passes these lists to one
 * TradingStats method and compares the result within 1e-9, or expects null where no figure can be
 * formed.
 */
package com.tordabex.app.domain

import com.tordabex.app.data.model.TradeRecord
import com.tordabex.app.data.model.TradingSymbol
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class TradingStatsTest {
    private fun sym(id: String = "s", price: Double? = null) = TradingSymbol(id, id, id, recentPrice = price, createdAt = "", updatedAt = "")

    /**
     * The id joins side, date and price, so two records get different ids whenever one of those
     * differs; symbolId defaults to "s", the id most tests query.
     */
    private fun rec(
        side: String, price: Double, qty: Double, at: String = "2024-01-01",
        sellPrice: Double? = null, sellQty: Double? = null, symbolId: String = "s",
    ) = TradeRecord("$side$at$price", symbolId, side, at, price, qty, price * qty, "r", sellPrice = sellPrice, sellQuantity = sellQty, createdAt = at, updatedAt = at)

    @Test
    fun netQuantityAndPrincipal() {
        val records = listOf(
            rec("buy", 5.0, 10.0, sellPrice = 7.0, sellQty = 4.0),
            rec("sell", 6.0, 2.0, at = "2024-02-01"),
            rec("buy", 1.0, 1.0, symbolId = "other"),
        )
        // 10 - 4 sold - 2 sold
        assertEquals(4.0, TradingStats.calcNetQuantity(records, "s")!!, 1e-9)
        // 50 - 28 - 12
        assertEquals(10.0, TradingStats.calcNetPrincipal(records, "s")!!, 1e-9)
        // A symbol with no records gives null rather than 0 for both figures.
        assertNull(TradingStats.calcNetQuantity(records, "none"))
        assertNull(TradingStats.calcNetPrincipal(records, "none"))
        // A sell price without a quantity deducts nothing from the principal.
        assertEquals(50.0, TradingStats.calcNetPrincipal(listOf(rec("buy", 5.0, 10.0, sellPrice = 7.0)), "s")!!, 1e-9)
    }

    @Test
    fun marketValueNeedsHoldingAndPrice() {
        val records = listOf(rec("buy", 5.0, 10.0))
        // Market value is net quantity times the recent price, 10 * 6 = 60; a third argument
        // replaces the symbol's price, giving 10 * 8 = 80.
        assertEquals(60.0, TradingStats.resolveMarketValue(sym(price = 6.0), records)!!, 1e-9)
        assertEquals(80.0, TradingStats.resolveMarketValue(sym(price = 6.0), records, 8.0)!!, 1e-9)
        // A missing recent price, or an empty holding, yields null.
        assertNull(TradingStats.resolveMarketValue(sym(), records))
        assertNull(TradingStats.resolveMarketValue(sym(price = 6.0), emptyList()))
    }

    @Test
    fun remainingAvgBuyPriceIsFifo() {
        val records = listOf(
            rec("buy", 4.0, 10.0, at = "2024-01-01"),
            rec("buy", 8.0, 10.0, at = "2024-01-02", sellPrice = 9.0, sellQty = 5.0),
            rec("sell", 6.0, 12.0, at = "2024-01-03"),
        )
        // Lots 10@4 and 5@8; the sell takes all of the first and 2 of the second: 3 left at 8.
        assertEquals(8.0, TradingStats.calcRemainingAvgBuyPrice(records, "s")!!, 1e-9)
        // The sell came before the second buy: it takes 10@4 and the rest of it is dropped.
        val early = listOf(rec("buy", 4.0, 10.0, at = "2024-01-01"), rec("sell", 6.0, 12.0, at = "2024-01-02"), rec("buy", 8.0, 2.0, at = "2024-01-03"))
        assertEquals(8.0, TradingStats.calcRemainingAvgBuyPrice(early, "s")!!, 1e-9)
        // 5@4 and 15@8 weighted
        val mixed = listOf(rec("buy", 4.0, 5.0, at = "2024-01-01"), rec("buy", 8.0, 15.0, at = "2024-01-02"))
        // (5 * 4 + 15 * 8) / 20 = 140 / 20 = 7.
        assertEquals(7.0, TradingStats.calcRemainingAvgBuyPrice(mixed, "s")!!, 1e-9)
        // A buy whose whole quantity is sold back leaves no lot, so there is no average.
        assertNull(TradingStats.calcRemainingAvgBuyPrice(listOf(rec("buy", 4.0, 1.0, sellPrice = 5.0, sellQty = 1.0)), "s"))
    }

    @Test
    fun symbolStats() {
        val s = sym(price = 6.0)
        // Principal 50 against market value 10 * 6 = 60 gives profit 10, and 10 / 50 is a ratio of
        // 20, expressed in percent.
        val open = TradingStats.calcSymbolStats(s, listOf(rec("buy", 5.0, 10.0)))
        assertEquals(10.0, open.profitAmount!!, 1e-9)
        assertEquals(20.0, open.profitRatio!!, 1e-9)
        assertEquals(5.0, open.avgBuyPrice!!, 1e-9)
        // A flat position needs no price; a principal not above 0 gives no ratio.
        val flat = TradingStats.calcSymbolStats(sym(), listOf(rec("buy", 5.0, 10.0, sellPrice = 6.0, sellQty = 10.0)))
        // Principal is 50 - 10 * 6 = -10 and quantity is 0, so profit is 0 - (-10) = 10.
        assertEquals(10.0, flat.profitAmount!!, 1e-9)
        assertNull(flat.profitRatio)
        // Sold in fractions that leave a rounding residue (0.3 - 0.1 - 0.1 - 0.1), the position is still flat.
        val fractions = listOf(rec("buy", 10.0, 0.3)) + (2..4).map { rec("sell", 12.0, 0.1, at = "2024-01-0$it") }
        // Principal is 0.3 * 10 - 3 * 0.1 * 12 = 3.0 - 3.6 = -0.6, so profit is 0.6, even though
        // the double subtraction does not reach exactly 0 and the symbol has no price.
        assertEquals(0.6, TradingStats.calcSymbolStats(sym(), fractions).profitAmount!!, 1e-9)
        // Holding without a price: no P&L; no records: nothing.
        assertNull(TradingStats.calcSymbolStats(sym(), listOf(rec("buy", 5.0, 10.0))).profitAmount)
        assertNull(TradingStats.calcSymbolStats(s, emptyList()).profitAmount)
    }

    @Test
    fun overallStatsRatioCountsOnlyPositivePrincipal() {
        val records = listOf(
            rec("buy", 5.0, 10.0, symbolId = "a"),
            rec("buy", 5.0, 10.0, sellPrice = 6.0, sellQty = 10.0, symbolId = "b"),
            rec("buy", 5.0, 10.0, symbolId = "c"),
        )
        // Profit 20 is a's 10 plus b's 10; c, held without a price, adds no profit, and b's
        // principal of -10 is not positive, so it stays out of the ratio.
        val stats = TradingStats.calcOverallStats(listOf(sym("a", 6.0), sym("b"), sym("c")), records)
        // a +10 on 50, b +10 flat (principal -10), c has no price
        assertEquals(20.0, stats.profitAmount!!, 1e-9)
        assertEquals(20.0, stats.profitRatio!!, 1e-9)
        // When no listed symbol yields a profit, neither total is formed.
        val none = TradingStats.calcOverallStats(listOf(sym("c")), records)
        assertNull(none.profitAmount)
        assertNull(none.profitRatio)
    }

    @Test
    fun buyRecordPnl() {
        val sold = rec("buy", 5.0, 10.0, sellPrice = 7.0, sellQty = 4.0)
        // The sold part (7 - 5) * 4 = 8 plus the held part (6 - 5) * 6 = 6 gives 14, and 14 / (5 *
        // 10) is 28 percent.
        val withPrice = TradingStats.calcBuyRecordPnl(sold, 6.0)!!
        assertEquals(14.0, withPrice.profitAmount, 1e-9)
        assertEquals(28.0, withPrice.profitRatio!!, 1e-9)
        // Without a recent price only the sold part counts.
        val noPrice = TradingStats.calcBuyRecordPnl(sold, null)!!
        // Without a price the base shrinks to the sold cost 5 * 4 = 20, so 8 / 20 gives 40.
        assertEquals(8.0, noPrice.profitAmount, 1e-9)
        assertEquals(40.0, noPrice.profitRatio!!, 1e-9)
        // A buy with no sale and no price, or any sell record, has no per-record P&L.
        assertNull(TradingStats.calcBuyRecordPnl(rec("buy", 5.0, 10.0), null))
        assertNull(TradingStats.calcBuyRecordPnl(rec("sell", 5.0, 10.0), 6.0))
        // Sold without a sell price
        assertNull(TradingStats.calcBuyRecordPnl(rec("buy", 5.0, 10.0, sellQty = 4.0), 6.0))
    }

    @Test
    fun hasSellAction() {
        // Only a buy that carries both a sell price and a sell quantity counts as having a sell
        // action.
        assertTrue(rec("buy", 5.0, 10.0, sellPrice = 7.0, sellQty = 4.0).hasSellAction)
        assertFalse(rec("buy", 5.0, 10.0, sellPrice = 7.0).hasSellAction)
        assertFalse(rec("sell", 5.0, 10.0, sellPrice = 7.0, sellQty = 4.0).hasSellAction)
    }
}
