/*
 * Lists the trading list display modes.
 */
package com.tordabex.app.data

/** 交易列表展示模式：标准 / 紧凑视图。 */
enum class TradingListViewMode {
    NORMAL,
    COMPACT,
    ;

    companion object {
        /**
         * Only exactly "COMPACT" maps to COMPACT; null or other text gives NORMAL.
         */
        fun fromStored(raw: String?): TradingListViewMode =
            when (raw) {
                "COMPACT" -> COMPACT
                else -> NORMAL
            }
    }
}
