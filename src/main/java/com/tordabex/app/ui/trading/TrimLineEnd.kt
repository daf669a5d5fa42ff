/*
 * Strips trailing whitespace from a line while keeping its leading indentation.
 */
package com.tordabex.app.ui.trading

internal val TrimLineEnd: (String) -> String = { item -> item.trimEnd() }
