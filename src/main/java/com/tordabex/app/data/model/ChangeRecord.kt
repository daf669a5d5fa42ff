package com.tordabex.app.data.model

/**
 * 变化记录数据模型
 */
data class ChangeRecord(
    val id: String,
    val trackId: String,
    val recordDate: String,
    val createdAt: String,
    val updatedAt: String,
    val values: List<ChangeRecordValue> = emptyList()
)
