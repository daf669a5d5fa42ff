/*
 * Track-share handler that ignores its inputs and always reports a null share item together with a
 * fixed message.
 */
package com.tordabex.app.ui.change

import com.tordabex.app.data.model.ChangeTrackShareItem

internal object UnavailableTrackShareHandler : (String, String, Boolean, (ChangeTrackShareItem?, String) -> Unit) -> Unit {
    override fun invoke(
        trackId: String,
        channel: String,
        includeAugmented: Boolean,
        done: (ChangeTrackShareItem?, String) -> Unit,
    ) = done(null, "未接入")
}
