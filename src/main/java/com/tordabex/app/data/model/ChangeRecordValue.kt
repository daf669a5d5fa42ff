package com.tordabex.app.data.model

/**
 * 交接班记录中的单个填写项（带物品名称等展示字段）
 */
data class ChangeRecordValue(
    val itemDefId: String,
    val itemName: String? = null,
    val itemType: String? = null,
    val unit: String? = null,
    /** 正常范围最小值 */
    val normalMin: Double? = null,
    /** 正常范围最大值 */
    val normalMax: Double? = null,
    val numberValue: Double? = null,
    val textValue: String? = null,
    val mediaIds: List<String> = emptyList(),
    val mediaUrls: List<String> = emptyList(),
    val mediaUrlsSmall: List<String> = emptyList(),
    val mediaUrlsPreview: List<String> = emptyList()
)
