/*
 * Supplies the up-arrow icon as a composable lambda object, with 上移 as its content description.
 */
package com.tordabex.app.ui.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.tordabex.app.ui.theme.AppColors

private class HomeModuleCustomizeUpIcon(private val canMoveUp: Boolean) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
                            // Only the tint reflects canMoveUp: primary text color when true,
                            // muted otherwise, so the arrow is still drawn when moving up is
                            // impossible.
                            Icon(
                                Icons.Default.KeyboardArrowUp,
                                contentDescription = "上移",
                                tint = if (canMoveUp) AppColors.textPrimary else AppColors.muted,
                            )
                        }
}
