/*
 * Classifies a trimmed strategy line as a numbered item, a section heading or plain text.
 */
package com.tordabex.app.ui.trading

internal val ParsedStrategyLine: (String) -> StrategyLine = { line ->
    val trimmed = line.trim()
    val numbered = numberedLineRegex.matchEntire(trimmed)
    when {
        numbered != null -> StrategyLine.Numbered(numbered.groupValues[1], numbered.groupValues[2].trim())
        // A trailing full-width or ASCII colon marks a heading, and all trailing colons are
        // stripped.
        trimmed.endsWith("：") || trimmed.endsWith(":") -> StrategyLine.Section(trimmed.trimEnd('：', ':'))
        else -> StrategyLine.Plain(trimmed)
    }
}
