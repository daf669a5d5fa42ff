/*
 * Defines a change track and its item definitions; showOnHome defaults to true and items to an
 * empty list.
 */
package com.tordabex.app.data.model

data class CreateChangeTrackRequest(
    val name: String,
    val icon: String? = null,
    val showOnHome: Boolean = true,
    val items: List<ChangeItemDefRequest> = emptyList()
)
