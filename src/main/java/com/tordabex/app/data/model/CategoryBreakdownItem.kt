/*
 * Describes one category's amount, ratio and entry type, with an optional icon that defaults to
 * null.
 */
package com.tordabex.app.data.model

data class CategoryBreakdownItem(
    val categoryId: String,
    val name: String,
    val icon: String? = null,
    val amount: Double,
    val ratio: Double,
    val entryType: String
)
