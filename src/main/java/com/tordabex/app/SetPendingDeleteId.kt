/*
 * Callback that stores the given template id in the shared pending-delete state, replacing any
 * earlier value.
 */
package com.tordabex.app

import androidx.compose.runtime.MutableState
import kotlin.Unit

internal class SetPendingDeleteId(private val pendingDeleteTemplateId: MutableState<String?>) : Function1<String, Unit> {
    override fun invoke(id: String) {
        pendingDeleteTemplateId.value = id
    }
}
