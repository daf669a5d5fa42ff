/*
 * Carries one item's entered value as a number, text or media IDs.
 */
package com.tordabex.app.ui.change

data class ChangeValueInput(
    val itemDefId: String,
    val itemType: String,
    val numberValue: Double? = null,
    val textValue: String? = null,
    val mediaIds: List<String> = emptyList()
)
