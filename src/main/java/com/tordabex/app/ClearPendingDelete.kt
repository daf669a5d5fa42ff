/*
 * Zero-argument callback that sets the shared pending-delete template id back to null.
 */
package com.tordabex.app

import androidx.compose.runtime.MutableState
import kotlin.Unit

internal class ClearPendingDelete(
    private val pendingDeleteTemplateId: MutableState<String?>
) : Function0<Unit> {
    override fun invoke() {
        pendingDeleteTemplateId.value = null
    }
}
