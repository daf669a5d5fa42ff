/*
 * Placeholder row shown through EmptyBox: a hint to add a symbol when allSymbols is empty,
 * otherwise a note that the current group has none.
 */
package com.tordabex.app.ui.trading

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.tordabex.app.data.model.TradingSymbol
import com.tordabex.app.ui.components.EmptyBox

@Composable
internal fun LazyItemScope.EmptySymbolsItem(
    allSymbols: List<TradingSymbol>
) {
    val text = if (allSymbols.isEmpty()) "暂无标的，点击右下角加号新增" else "该分组下暂无标的"
    EmptyBox(text)
}
