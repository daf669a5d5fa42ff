package com.tordabex.app.ui.trading

/**
 * Only trailing whitespace is removed, so leading indentation is kept.
 */
private val TrimLineEnd: (String) -> String = { item -> item.trimEnd() }
