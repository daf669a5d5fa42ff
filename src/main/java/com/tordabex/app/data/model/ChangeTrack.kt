/*
 * Holds one tracked change series as an immutable value: its display settings, its item
 * definitions, its records, and the latest number, unit, delta, text, image and date shown in
 * summaries.
 */
package com.tordabex.app.data.model

/**
 * Each setting has a default, such as view mode "timeline" or layout "medium", so callers may omit
 * it. Latest values stay null unless supplied, and list fields default to empty.
 */
data class ChangeTrack(
    val id: String,
    val name: String,
    val icon: String? = null,
    val coverMediaId: String? = null,
    val coverImageUrl: String? = null,
    val sortOrder: Int = 0,
    val createdAt: String,
    val updatedAt: String,
    val items: List<ChangeItemDef> = emptyList(),
    /** 是否在首页/变化 tab 展示 */
    val showOnHome: Boolean = true,
    /** 数字超出范围时用红色高亮 */
    val highlightOutOfRangeRed: Boolean = true,
    val showOutOfRangeArrow: Boolean = true,
    val showRecordTimeOfDay: Boolean = true,
    val detailViewMode: String = "timeline",
    val tableHeaderItemDefId: String? = null,
    val tableLayoutSize: String = "medium",
    val reportViews: List<ChangeReportView>? = null,
    val latestNumber: Double? = null,
    val latestNumberUnit: String? = null,
    val delta30d: Double? = null,
    val latestText: String? = null,
    val latestImageUrl: String? = null,
    val latestRecordDate: String? = null,
    val homeSummary: List<ChangeHomeSummaryItem> = emptyList(),
    val records: List<ChangeRecord> = emptyList()
)
