/*
 * Adapts ChangeViewModel.createShare into a four-argument function object. It passes item ids,
 * expiry unit, optional expiry value and the completion callback through unchanged.
 */
package com.tordabex.app

import com.tordabex.app.data.model.CreateChangeTrackShareResponse
import com.tordabex.app.ui.change.ChangeViewModel

internal class CreateShareAction(
    private val changeViewModel: ChangeViewModel
) : Function4<List<String>, String, Int?, (CreateChangeTrackShareResponse?, String?) -> Unit, Unit> {
    override fun invoke(
        itemDefIds: List<String>,
        expireUnit: String,
        expireValue: Int?,
        onDone: (CreateChangeTrackShareResponse?, String?) -> Unit
    ) {
        changeViewModel.createShare(itemDefIds, expireUnit, expireValue, onDone)
    }
}
