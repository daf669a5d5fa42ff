/*
 * Shows one haptic icon button with the auto-mirrored back arrow, which flips in right-to-left
 * layouts. It hands onBack directly to the button as its click handler.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.tordabex.app.ui.components.HapticIconButton

internal class AutoRuleManageBackButton(
    private val onBack: () -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        HapticIconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") }
        return
    }
}
