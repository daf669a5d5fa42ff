/*
 * Share-records handler that ignores the ids, channel and limit and always reports a null response
 * together with a fixed message.
 */
package com.tordabex.app.ui.change

import com.tordabex.app.data.model.CreateChangeTrackShareResponse

internal object UnavailableShareRecordsHandler : (List<String>, String, Int?, (CreateChangeTrackShareResponse?, String) -> Unit) -> Unit {
    override fun invoke(
        ids: List<String>,
        channel: String,
        recordLimit: Int?,
        done: (CreateChangeTrackShareResponse?, String) -> Unit,
    ) = done(null, "未接入分享")
}
