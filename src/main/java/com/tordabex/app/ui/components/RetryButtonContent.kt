/*
 * Supplies retry button row content made of just one fixed text label, with no icon.
 */
package com.tordabex.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val RetryButtonContent: @Composable RowScope.() -> Unit = { Text("重试") }
