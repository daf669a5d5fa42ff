/*
 * Immutable request holding a temporary filename, size, module and id.
 */
package com.tordabex.app.data.model

data class RegisterMediaResourceRequest(
    val tempFilename: String,
    val fileSize: Long,
    val businessModule: String,
    val businessId: String
)
