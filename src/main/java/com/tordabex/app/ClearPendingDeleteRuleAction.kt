/*
 * Resets the shared pending-delete rule id to null, matching the cancel button's click.
 */
package com.tordabex.app

import androidx.compose.runtime.MutableState

internal class ClearPendingDeleteRuleAction(
    private val pendingDeleteRuleId: MutableState<Long?>,
) : () -> Unit {
    override fun invoke() {
        pendingDeleteRuleId.value = null
    }
}
