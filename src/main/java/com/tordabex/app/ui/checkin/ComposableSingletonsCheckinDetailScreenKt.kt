package com.tordabex.app.ui.checkin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

// Shared composable lambdas used by the check-in detail screen.
object `ComposableSingletons$CheckinDetailScreenKt` {

    // Top bar title
    internal val lambda_1: @Composable () -> Unit = {
        Text("打卡明细", fontWeight = FontWeight.SemiBold)
    }

    // Top bar back navigation icon
    internal val lambda_2: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
    }

    // "Select all" button label
    internal val lambda_3: @Composable RowScope.() -> Unit = {
        Text("全选")
    }

    // "Clear" button label
    internal val lambda_4: @Composable RowScope.() -> Unit = {
        Text("清空")
    }
}
