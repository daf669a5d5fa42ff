/*
 * Accepts a summary item only when its itemType equals exactly "image"; the match is
 * case-sensitive.
 */
package com.tordabex.app.ui.change

import com.tordabex.app.data.model.ChangeHomeSummaryItem

internal object ChangeTrackListRecordImageFilter : Function1<ChangeHomeSummaryItem, Boolean> {
    override operator fun invoke(it: ChangeHomeSummaryItem): Boolean {
        return it.itemType == "image"
    }
}
