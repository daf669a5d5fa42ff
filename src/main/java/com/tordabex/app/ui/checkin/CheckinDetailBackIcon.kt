/*
 * Wraps a back action as a composable lambda that draws a mirrored back-arrow icon button and
 * calls onBack when tapped.
 */
package com.tordabex.app.ui.checkin

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class CheckinDetailBackIcon(
    private val onBack: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The string is the icon's accessibility description.
        IconButton(onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回") }
    }
}
