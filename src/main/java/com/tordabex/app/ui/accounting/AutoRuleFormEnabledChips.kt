/*
 * Renders two mutually exclusive chips bound to one shared Boolean state. The first chip is
 * selected when the state is true and sets it to true on click. The second is selected when it is
 * false and sets it to false.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.tordabex.app.ui.components.FlowFilterChip

internal class AutoRuleFormEnabledChips(
    private val enabled: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        FlowFilterChip(
            selected = enabled.value,
            onClick = remember(enabled) { {
                enabled.value = true
            } },
            label = { Text("启用") }
        )
        FlowFilterChip(
            selected = !enabled.value,
            onClick = remember(enabled) { {
                enabled.value = false
            } },
            label = { Text("暂停") }
        )
        return
    }
}
