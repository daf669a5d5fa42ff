package com.tordabex.app.data.model

/**
 * 交易纪律体系数据
 */
data class TradingDisciplineData(
	val buyReasons: List<String> = emptyList(),
	val sellReasons: List<String> = emptyList(),
	val overallStrategy: String? = null,
	val groups: List<TradingGroup> = emptyList(),
	val symbols: List<TradingSymbol> = emptyList(),
	val records: List<TradeRecord> = emptyList()
)
