package com.tordabex.app.ui.trading

/**
 * Drops empty and whitespace-only lines; "   " is filtered out like "".
 */
private val NonBlankLine: (String) -> Boolean = { item -> item.isNotBlank() }
