/*
 * Callback that puts the card's check-in item into the shared detail state when run, replacing any
 * item already there.
 */
package com.tordabex.app.ui.checkin

import androidx.compose.runtime.MutableState
import com.tordabex.app.data.model.CheckinItem

internal class SetDetailItemAction(
    private val model: CheckinPlanCardModel,
    private val detailItemState: MutableState<CheckinItem?>
) : () -> Unit {
    override fun invoke() {
        detailItemState.value = model.item
    }
}
