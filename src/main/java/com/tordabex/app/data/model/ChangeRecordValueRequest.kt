package com.tordabex.app.data.model

/**
 * 提交交接班记录时填写项请求
 */
data class ChangeRecordValueRequest(
    val itemDefId: String,
    val numberValue: Double? = null,
    val textValue: String? = null,
    val mediaIds: List<String> = emptyList()
)
