package com.tordabex.app.data.model

/**
 * 单个标的的盈亏统计
 */
data class SymbolStats(
    val symbolId: String,
    /** 盈亏金额 */
    val profitAmount: Double?,
    /** 收益率 */
    val profitRatio: Double?,
    val avgBuyPrice: Double?
)
