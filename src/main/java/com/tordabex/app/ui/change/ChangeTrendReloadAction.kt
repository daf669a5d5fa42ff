/*
 * Bundles a coroutine scope with the report's shared state objects so a reload can be passed as a
 * plain () -> Unit, for example as an onClick; each call forwards all ten values to reload
 * unchanged.
 */
package com.tordabex.app.ui.change

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.tordabex.app.data.ChangeTrendPrefs
import com.tordabex.app.data.model.ChangeTrack
import com.tordabex.app.data.model.ChangeTrendPointItemDto
import kotlinx.coroutines.CoroutineScope

internal class ChangeTrendReloadAction(
    private val scope: CoroutineScope,
    private val prefs: ChangeTrendPrefs,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val snapshotState: MutableState<ChangeTrendPrefs.Snapshot>,
    private val context: Context,
    private val track: ChangeTrack,
    private val rawItems: MutableState<List<ChangeTrendPointItemDto>>,
    private val page: MutableIntState,
    private val hasMore: MutableState<Boolean>,
) : () -> Unit {

    /**
     * Arguments are positional in constructor order, so reload's parameter list must keep that
     * order; swapping same-typed states such as loading and hasMore would still compile.
     */
    override fun invoke(): Unit = reload(scope, prefs, loading, error, snapshotState, context, track, rawItems, page, hasMore)
}
