/*
 * Records the given rule id as pending deletion, in state that the cancel and delete buttons set
 * back to null.
 */
package com.tordabex.app

import androidx.compose.runtime.MutableState

internal class SetPendingDeleteRuleIdAction(
    private val pendingDeleteRuleId: MutableState<Long?>,
) : (Long) -> Unit {
    override fun invoke(id: Long) {
        pendingDeleteRuleId.value = id
    }
}
