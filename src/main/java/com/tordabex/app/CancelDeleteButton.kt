/*
 * Renders a text button whose click sets the shared pending-delete rule id to null, the same state
 * DeleteAutoRuleButton resets before deleting.
 */
package com.tordabex.app

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class CancelDeleteButton(
    private val pendingDeleteRuleId: MutableState<Long?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextButton(onClick = { pendingDeleteRuleId.value = null }) { Text("取消") }
    }
}
