/*
 * Groups category breakdown items into separate expense and income lists, each defaulting to
 * empty.
 */
package com.tordabex.app.data.model

data class CategoryBreakdownStats(
    val expenses: List<CategoryBreakdownItem> = emptyList(),
    val incomes: List<CategoryBreakdownItem> = emptyList()
)
