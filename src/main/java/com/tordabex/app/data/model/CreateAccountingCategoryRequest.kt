/*
 * Holds the data to create a ledger category; icon is optional and defaults to null.
 */
package com.tordabex.app.data.model

data class CreateAccountingCategoryRequest(
    val ledgerId: String,
    val name: String,
    val categoryType: String,
    val icon: String? = null,
)
