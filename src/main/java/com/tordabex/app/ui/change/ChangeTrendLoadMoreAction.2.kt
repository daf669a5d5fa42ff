package com.tordabex.app.ui.change

import android.content.Context

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.tordabex.app.data.ChangeTrendPrefs
import com.tordabex.app.data.model.ChangeTrack
import com.tordabex.app.data.model.ChangeTrendPointItemDto

import kotlinx.coroutines.CoroutineScope

/**
 * Wraps the same load-more call that the report page's chart uses, as a plain () -> Unit. Both
 * paths share one set of state objects, so they advance one page counter and one item list.
 */
internal class ChangeTrendLoadMoreAction(
    private val scope: CoroutineScope,
    private val hasMore: MutableState<Boolean>,
    private val loadingMore: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val prefsStore: ChangeTrendPrefs,
    private val snapshot: MutableState<ChangeTrendPrefs.Snapshot>,
    private val context: Context,
    private val track: ChangeTrack,
    private val page: MutableIntState,
    private val rawItems: MutableState<List<ChangeTrendPointItemDto>>,
) : () -> Unit {
    override fun invoke() {
        changeTrendReportPageLoadMore(scope, hasMore, loadingMore, loading, prefsStore, snapshot, context, track, page, rawItems)
    }
}
