/*
 * Wraps an 18dp up-arrow emoji, tinted with the secondary text color, in HapticIconButton, whose
 * onClick is the caller's onBack callback, so a tap runs onBack.
 */
package com.tordabex.app.ui.change

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tordabex.app.ui.components.HapticIconButton
import com.tordabex.app.ui.theme.AppColors

@Composable
internal fun ChangeTrendBackButton(onBack: () -> Unit) {
    HapticIconButton(onClick = onBack) {
        com.tordabex.app.ui.components.AppArrowUpEmoji(
            modifier = Modifier.size(18.dp),
            color = AppColors.textSecondary
        )
    }
}
