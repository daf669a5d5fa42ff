/*
 * Holds optional changes to an entry template; each field stays null unless the caller sets it.
 */
package com.tordabex.app.data.model

data class UpdateAccountingEntryTemplateRequest(
    val name: String? = null,
    val entryType: String? = null,
    val amount: Double? = null,
    val categoryId: String? = null,
    val note: String? = null,
    val icon: String? = null,
    val sortOrder: Int? = null
)
