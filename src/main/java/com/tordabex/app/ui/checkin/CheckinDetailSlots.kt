package com.tordabex.app.ui.checkin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

// Shared composables used by the check-in detail screen.

    // Top bar title
    @Composable
    internal fun CheckinDetailTitle() {
        Text("打卡明细", fontWeight = FontWeight.SemiBold)
    }

    // Top bar back navigation icon: see CheckinDetailBackIcon

    // "Select all" button label
    internal val CheckinDetailSelectAllLabel: @Composable RowScope.() -> Unit = {
        Text("全选")
    }

    // "Clear" button label
    internal val CheckinDetailClearLabel: @Composable RowScope.() -> Unit = {
        Text("清空")
    }
