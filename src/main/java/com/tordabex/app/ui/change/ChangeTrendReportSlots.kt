package com.tordabex.app.ui.change

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/*
 * Lambdas of the trend report, each created once and shared by every caller.
 */
/**
 * Invoking this emits no UI.
 */
internal val changeTrendReportEmpty: @Composable () -> Unit = {
}

// Back navigation icon
internal val changeTrendReportBackIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, "\u8fd4\u56de")
}

// Close icon
internal val changeTrendReportCloseIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Close, "\u5173\u95ed")
}
