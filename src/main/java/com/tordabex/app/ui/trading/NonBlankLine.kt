/*
 * Predicate keeping only lines containing at least one non-whitespace character.
 */
package com.tordabex.app.ui.trading

internal val NonBlankLine: (String) -> Boolean = { item -> item.isNotBlank() }
