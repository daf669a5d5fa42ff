package com.tordabex.app.data.model

/**
 * COS 临时凭证
 */
data class CosStsCredentials(
    val tmpSecretId: String,
    val tmpSecretKey: String,
    val sessionToken: String,
    val startTime: Long,
    val expiredTime: Long,
    val bucket: String,
    val region: String,
    val baseUrl: String? = null,
    val allowPrefix: String,
    val durationSeconds: Int = 0,
)
