package com.tordabex.app.data.model

/**
 * 交接班报表视图：类型、时间字段与数据字段
 */
data class ChangeReportView(
    val type: String,
    val timeFieldId: String? = "time",
    val dataFieldIds: List<String>? = null
)
