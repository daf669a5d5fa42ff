/*
 * Sealed set of strategy text line kinds: a numbered item, a section title, or plain text.
 */
package com.tordabex.app.ui.trading

internal sealed class StrategyLine {
    data class Numbered(val index: String, val text: String) : StrategyLine()
    data class Section(val title: String) : StrategyLine()
    data class Plain(val text: String) : StrategyLine()
}
