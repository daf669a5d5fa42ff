/*
 * Lists the accounting screen's tabs, each pairing a display label with a default Material icon.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Tune
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The order of the constants sets each tab's ordinal, so reordering them changes those values.
 */
enum class AccountingTab(val label: String, val icon: ImageVector) {
    Entries("明细", Icons.Default.List),
    Stats("统计", Icons.Default.BarChart),
    Contacts("往来", Icons.Default.People),
    Settings("设置", Icons.Default.Tune),
}
