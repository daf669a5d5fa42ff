/*
 * Holds one share record as an immutable value, pairing each raw status or expiry setting with a
 * ready display label.
 */
package com.tordabex.app.data.model

data class ChangeTrackShareItem(
    val id1: String,
    val id2: String,
    val sharePath: String,
    val status: String,
    val statusLabel: String,
    // 有效期设置
    val expireUnit: String? = null,
    val expireValue: Int? = null,
    val expireLabel: String? = null,
    val expiresAt: String? = null,
    val createdAt: String? = null,
    val fieldCount: Int = 0
)
