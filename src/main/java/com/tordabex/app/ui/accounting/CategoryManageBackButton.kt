/*
 * Draws a back-arrow icon button that calls onBack when tapped. The content description "返回" is
 * what accessibility services announce for it.
 */
package com.tordabex.app.ui.accounting


import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.tordabex.app.ui.components.HapticIconButton

/** CategoryManagePage: 返回按钮 */
internal class CategoryManageBackButton(private val onBack: () -> Unit) {
    @Composable
    operator fun invoke() {
        HapticIconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") }
    }
}
