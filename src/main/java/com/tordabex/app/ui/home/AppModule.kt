/*
 * Defines the home screen's module catalogue. Each AppModule pairs a stable id with a display
 * label, description and icon, and APP_MODULES lists six of them, all leaving available at its
 * default of true.
 */
package com.tordabex.app.ui.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ShowChart
import androidx.compose.material.icons.automirrored.filled.TrendingUp
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material.icons.filled.Folder
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The id is the key the toggle handler adds to or removes from a HomeModuleLayout's hidden set, so
 * changing an id detaches that module from any saved hidden state.
 */
data class AppModule(
    val id: String,
    val label: String,
    val description: String,
    val icon: ImageVector,
    val available: Boolean = true,
)

/** The six modules, in their default home order (SettingsStore.DEFAULT_MODULE_IDS). */
val APP_MODULES = listOf(
    AppModule("trading", "交易纪律", "股票交易记录与纪律提醒", Icons.AutoMirrored.Filled.ShowChart),
    AppModule("checkin", "打卡计划", "按计划打卡，查看日历与统计", Icons.Filled.CheckCircle),
    AppModule("accounting", "记账", "多账本、收支流水与账户统计", Icons.Filled.AccountBalanceWallet),
    AppModule("todo", "待办", "标题、日期与时间，按天管理未完成与已完成", Icons.Filled.Checklist),
    AppModule("change", "记录变化", "重要事项，随时间看得见变化", Icons.AutoMirrored.Filled.TrendingUp),
    AppModule("files", "学习资料", "导入学习文档与音视频，按类型浏览，清单同步云端", Icons.Filled.Folder),
)
