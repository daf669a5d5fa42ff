package com.tordabex.app.ui.change

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Each lambda is created once with this object, so every caller shares the same instance.
 */
object `ComposableSingletons$ChangeTrendReportKt` {
    /**
     * Invoking this emits no UI.
     */
    internal val lambda_1: @Composable () -> Unit = {
    }

    // Back navigation icon
    internal val lambda_2: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "\u8fd4\u56de")
    }

    // Close icon
    internal val lambda_3: @Composable () -> Unit = {
        Icon(Icons.Default.Close, "\u5173\u95ed")
    }
}
