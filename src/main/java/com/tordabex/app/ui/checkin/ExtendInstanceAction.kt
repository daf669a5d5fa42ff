/*
 * Callback that stores its reward instance in the shared state when run, replacing any instance
 * already held there.
 */
package com.tordabex.app.ui.checkin

import androidx.compose.runtime.MutableState
import com.tordabex.app.data.model.RewardInstance

internal class ExtendInstanceAction(
    private val instance: RewardInstance,
    private val extendInstanceState: MutableState<RewardInstance?>
) : () -> Unit {
    override fun invoke() {
        extendInstanceState.value = instance
    }
}
