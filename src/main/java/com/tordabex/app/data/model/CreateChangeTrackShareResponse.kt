/*
 * Result of creating a share: id1, id2 and sharePath are always non-null, while the expiry fields
 * may be null.
 */
package com.tordabex.app.data.model

data class CreateChangeTrackShareResponse(
    val id1: String,
    val id2: String,
    val sharePath: String,
    val expiresAt: String? = null,
    val expireUnit: String? = null,
    val expireValue: Int? = null
)
