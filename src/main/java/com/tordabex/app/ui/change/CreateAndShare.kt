/*
 * Builds a share poster bitmap for a track and publishes it through the preview state. An optional
 * image is loaded from the URL that firstShareImageUrl picks from the current selection, and the
 * poster is drawn with the track name, the link and an expiry label.
 */
package com.tordabex.app.ui.change

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import com.tordabex.app.data.model.ChangeItemDef
import com.tordabex.app.data.model.ChangeRecord
import com.tordabex.app.data.model.ChangeTrack
import com.tordabex.app.data.model.CreateChangeTrackShareResponse
import com.tordabex.app.share.ChangeSharePosterHelper
import com.tordabex.app.share.WecomQrHelper

internal suspend fun createAndShare(
    track: ChangeTrack,
    url: String,
    created: CreateChangeTrackShareResponse,
    selectedIdsState: MutableState<Set<String>>,
    items: List<ChangeItemDef>,
    records: List<ChangeRecord>,
    context: Context,
    expireUnitState: MutableState<String>,
    expireValueState: MutableFloatState,
    posterPreviewState: MutableState<Bitmap?>
) {
    val imageUrl: String? = firstShareImageUrl(items, records, selectedIdsState.value)
    // Stays null when no URL is found or the load fails, and the poster is then drawn without an
    // image.
    var qrBitmap: Bitmap? = null
    if (imageUrl != null) {
        // A failed image load still produces a poster, just without the image
        runCatching {
            WecomQrHelper.loadBitmap(context, imageUrl)
        }.onSuccess { qrBitmap = it }.onFailure { qrBitmap = null }
    }
    // Expiry unit and value from the created response take precedence, and each falls back to the
    // caller's state only when that response field is null.
    val bitmap = ChangeSharePosterHelper.createPosterBitmap(
        track.name,
        url,
        ChangeSharePosterHelper.expireLabel(
            created.expireUnit ?: expireUnitState.value,
            created.expireValue ?: currentExpireValue(expireUnitState, expireValueState)
        ),
        qrBitmap
    )
    // Writing this state hands the finished poster to whatever reads the preview.
    posterPreviewState.value = bitmap
}
