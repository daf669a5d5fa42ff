/*
 * Holds one home summary entry; every field is nullable and defaults to null, so partial data
 * still constructs.
 */
package com.tordabex.app.data.model

data class ChangeHomeSummaryItem(
    val itemDefId: String? = null,
    val name: String? = null,
    val itemType: String? = null,
    val numberValue: Double? = null,
    val unit: String? = null,
    val delta30d: Double? = null,
    val textValue: String? = null,
    val imageUrl: String? = null
)
