/*
 * Maps a summary item to its image URL, turning a null, empty or whitespace-only URL into null.
 */
package com.tordabex.app.ui.change

import com.tordabex.app.data.model.ChangeHomeSummaryItem

internal object ChangeTrackListRecordCoverUrl : Function1<ChangeHomeSummaryItem, String?> {
    override operator fun invoke(it: ChangeHomeSummaryItem): String? {
        return it.imageUrl.takeIf { !it.isNullOrBlank() }
    }
}
