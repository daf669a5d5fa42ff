/*
 * Defines a reusable entry template; unlike an entry request, its amount is optional and defaults
 * to null.
 */
package com.tordabex.app.data.model

data class CreateAccountingEntryTemplateRequest(
    val ledgerId: String,
    val name: String,
    val entryType: String,
    val amount: Double? = null,
    val categoryId: String? = null,
    val note: String? = null,
    val icon: String? = null
)
