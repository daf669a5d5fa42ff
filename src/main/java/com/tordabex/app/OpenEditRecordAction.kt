/*
 * Adapts ChangeViewModel.openEditRecord into a one-argument function object, passing the given
 * ChangeRecord through unchanged.
 */
package com.tordabex.app

import com.tordabex.app.data.model.ChangeRecord
import com.tordabex.app.ui.change.ChangeViewModel

internal class OpenEditRecordAction(
    private val changeViewModel: ChangeViewModel
) : Function1<ChangeRecord, Unit> {
    override fun invoke(record: ChangeRecord) {
        changeViewModel.openEditRecord(record)
    }
}
