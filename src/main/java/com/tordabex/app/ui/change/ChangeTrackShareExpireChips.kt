/*
 * Renders one filter chip per expiry unit and marks the chip whose key equals the shared
 * expireUnit state as selected. Each chip's click handler receives that unit and both expiry state
 * holders.
 */
package com.tordabex.app.ui.change

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.tordabex.app.ui.components.HapticFilterChip

internal class ChangeTrackShareExpireChips(
    private val expireUnit: MutableState<String>,
    private val expireValue: MutableFloatState,
) : @Composable () -> Unit {
    @Composable override fun invoke() {
        val options = listOf("permanent" to "永久", "minute" to "分钟", "hour" to "小时", "day" to "天", "month" to "月")
        options.forEach { (unit, label) ->
            val selected = expireUnit.value == unit
            HapticFilterChip(
                selected = selected,
                onClick = remember(unit) { ExpireChipClick(unit, expireUnit, expireValue) },
                label = ChangeTrackShareLabelText(label),
            )
        }
    }
}
