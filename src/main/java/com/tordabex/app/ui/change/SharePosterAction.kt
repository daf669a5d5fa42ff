/*
 * Action that hands the bitmap and the track name to the poster share helper, then clears the
 * preview. The preview therefore closes only after the share call returns.
 */
package com.tordabex.app.ui.change

import android.content.Context
import android.graphics.Bitmap

import androidx.compose.runtime.MutableState

import com.tordabex.app.data.model.ChangeTrack
import com.tordabex.app.share.ChangeSharePosterHelper

private class SharePosterAction(
    private val context: Context,
    private val bmp: Bitmap,
    private val track: ChangeTrack,
    private val posterPreview: MutableState<Bitmap?>,
) : () -> Unit {
    override fun invoke() {
        ChangeSharePosterHelper.sharePoster(context, bmp, track.name)
        posterPreview.value = null
    }
}
