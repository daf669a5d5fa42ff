/*
 * Supplies the down-arrow icon as a composable lambda object, with 下移 as its content description.
 */
package com.tordabex.app.ui.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.tordabex.app.ui.theme.AppColors

private class HomeModuleCustomizeDownIcon(private val canMoveDown: Boolean) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
                            // Only the tint reflects canMoveDown: primary text color when true,
                            // muted otherwise, so the arrow is still drawn when moving down is
                            // impossible.
                            Icon(
                                Icons.Default.KeyboardArrowDown,
                                contentDescription = "下移",
                                tint = if (canMoveDown) AppColors.textPrimary else AppColors.muted,
                            )
                        }
}
