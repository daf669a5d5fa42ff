package com.tordabex.app.ui.checkin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.tordabex.app.ui.theme.AppColors

// Shared composable lambdas used by the check-in management page.
object `ComposableSingletons$CheckinManagePageKt` {

    // Top bar title
    internal val lambda_1: @Composable () -> Unit = {
        Text("打卡管理", fontWeight = FontWeight.SemiBold)
    }

    // Top bar back navigation icon
    internal val lambda_2: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
    }

    // Hint shown above the plan list
    internal val lambda_3: @Composable LazyItemScope.() -> Unit = {
        val bodySmall = MaterialTheme.typography.bodySmall
        val muted = AppColors.muted
        Text(
            "可编辑或删除计划；删除会一并清除相关打卡记录",
            modifier = Modifier.fillMaxWidth().padding(bottom = 4.dp),
            color = muted,
            style = bodySmall
        )
    }

    // "Edit" button label
    internal val lambda_4: @Composable RowScope.() -> Unit = {
        Text("编辑")
    }

    // "Delete" button label
    internal val lambda_5: @Composable RowScope.() -> Unit = {
        Text("删除")
    }

    // "Add plan" button content
    internal val lambda_6: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Add, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(6.dp))
        Text("新增计划")
    }
}
