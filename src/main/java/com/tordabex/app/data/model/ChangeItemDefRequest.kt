/*
 * Request counterpart of ChangeItemDef, with an optional id and no sortOrder field; name and
 * itemType stay required.
 */
package com.tordabex.app.data.model

data class ChangeItemDefRequest(
    val id: String? = null,
    val name: String,
    val itemType: String,
    val unit: String? = null,
    val normalMin: Double? = null,
    val normalMax: Double? = null,
    val showOnHome: Boolean = true,
    val defaultValue: String? = null,
    val options: List<String>? = null
)
