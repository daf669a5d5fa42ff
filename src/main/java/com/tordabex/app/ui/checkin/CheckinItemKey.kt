/*
 * Builds a lazy-list key from the card's item id and ignores the index.
 */
package com.tordabex.app.ui.checkin

internal object CheckinItemKey : (Int, CheckinPlanCardModel) -> Any {
    override fun invoke(i: Int, model: CheckinPlanCardModel) = "t-" + model.item.id
}
