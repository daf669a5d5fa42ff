/*
 * Shares a change record to Moments on the calling coroutine and reports the result in a long
 * toast. Any failure other than cancellation is turned into a ShareOutcome, so the flag reset and
 * toast follow every completed attempt. A cancellation is rethrown, which skips both the flag
 * reset and the toast.
 */
package com.tordabex.app.ui.change

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import kotlin.coroutines.cancellation.CancellationException

import com.tordabex.app.data.model.ChangeRecord
import com.tordabex.app.data.model.ChangeTrack
import com.tordabex.app.share.MomentsShareHelper

internal suspend fun shareRecordToMomentsCoroutine(
    context: Context,
    track: ChangeTrack,
    record: ChangeRecord,
    itemOrderIds: List<String>,
    showRecordTimeOfDay: Boolean,
    sharingMoments: MutableState<Boolean>
) {
    val outcome = runCatching {
        MomentsShareHelper.shareRecordToMoments(
            context,
            track.name,
            record,
            itemOrderIds,
            showRecordTimeOfDay
        )
    }.getOrElse { error ->
        if (error is CancellationException) throw error
        // Any other failure becomes an outcome carrying the error message, or a generic one if it is blank
        MomentsShareHelper.ShareOutcome(
            0,
            false,
            false,
            false,
            error.message?.takeIf { it.isNotBlank() } ?: "分享失败"
        )
    }
    // The in-progress flag is cleared only once the outcome is known, before the toast shows its
    // message.
    sharingMoments.value = false
    Toast.makeText(context, outcome.message, Toast.LENGTH_LONG).show()
}
