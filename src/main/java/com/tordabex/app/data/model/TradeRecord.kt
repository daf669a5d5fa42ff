/*
 * Holds one trade as immutable values; a buy record can also carry its own sell price, quantity
 * and time.
 */
package com.tordabex.app.data.model

/**
 * 交易记录
 */
data class TradeRecord(
	val id: String,
	val symbolId: String,
	val side: String,
	val tradedAt: String,
	val price: Double,
	val quantity: Double,
	val amount: Double,
	val reason: String,
	val result: String? = null,
	val plannedSellPrice: Double? = null,
	val sellPrice: Double? = null,
	val sellQuantity: Double? = null,
	val soldAt: String? = null,
	val createdAt: String,
	val updatedAt: String
) {
	/**
	 * True only when side is exactly "buy" and both sellPrice and sellQuantity are set; soldAt is
	 * not checked.
	 */
	val hasSellAction: Boolean
		get() = side == "buy" && sellPrice != null && sellQuantity != null
}
