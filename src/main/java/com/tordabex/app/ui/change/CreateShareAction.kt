/*
 * Packs the state holders, callbacks and data that one share request needs into a no-argument
 * function object, so it can be handed to a button as its click action. Invoking it forwards every
 * field by name to createAndShare, together with mode. The mutable states are shared with the
 * surrounding UI. Whatever createAndShare writes into creating, pendingMode, resultUrl, error, the
 * history states or posterPreview is therefore seen by the composables that read them.
 */
package com.tordabex.app.ui.change

import android.content.Context
import android.graphics.Bitmap

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager

import com.tordabex.app.data.model.ChangeItemDef
import com.tordabex.app.data.model.ChangeRecord
import com.tordabex.app.data.model.ChangeTrack
import com.tordabex.app.data.model.ChangeTrackShareItem
import com.tordabex.app.data.model.CreateChangeTrackShareResponse

import kotlinx.coroutines.CoroutineScope

private class CreateShareAction(
    private val mode: String,
    private val onCreateShare: (List<String>, String, Int, (CreateChangeTrackShareResponse?, String?) -> Unit) -> Unit,
    private val creating: MutableState<Boolean>,
    private val selectedIds: MutableState<Set<String>>,
    private val error: MutableState<String?>,
    private val pendingMode: MutableState<String>,
    private val expireUnit: MutableState<String>,
    private val expireValue: MutableFloatState,
    private val clipboard: ClipboardManager,
    private val context: Context,
    private val scope: CoroutineScope,
    private val resultUrl: MutableState<String?>,
    private val onListShares: ((List<ChangeTrackShareItem>?, String?) -> Unit) -> Unit,
    private val historyLoading: MutableState<Boolean>,
    private val historyError: MutableState<String?>,
    private val shareHistory: MutableState<List<ChangeTrackShareItem>>,
    private val track: ChangeTrack,
    private val items: List<ChangeItemDef>,
    private val records: List<ChangeRecord>,
    private val posterPreview: MutableState<Bitmap?>,
) : () -> Unit {
    /**
     * Does no work of its own beyond this forward; all checks and the order of steps are decided
     * inside createAndShare.
     */
    override fun invoke() {
        createAndShare(
            onCreateShare = onCreateShare,
            creating = creating,
            selectedIds = selectedIds,
            error = error,
            pendingMode = pendingMode,
            expireUnit = expireUnit,
            expireValue = expireValue,
            clipboard = clipboard,
            context = context,
            scope = scope,
            resultUrl = resultUrl,
            onListShares = onListShares,
            historyLoading = historyLoading,
            historyError = historyError,
            shareHistory = shareHistory,
            track = track,
            items = items,
            records = records,
            posterPreview = posterPreview,
            mode = mode,
        )
    }
}
