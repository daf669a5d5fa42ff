package com.tordabex.app.ui.legal

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/**
 * The RowScope receiver lets these lambdas serve as row-based button content slots.
 */
private val negativeButton: @Composable RowScope.() -> Unit = { Text("拒绝") }

private val positiveButton: @Composable RowScope.() -> Unit = { Text("同意") }

private val privacyTitle: @Composable () -> Unit = {
    Text("隐私政策", fontWeight = FontWeight.SemiBold)
}

/**
 * AutoMirrored flips the arrow in right-to-left layouts; screen readers announce the content
 * description.
 */
private val backIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
}
