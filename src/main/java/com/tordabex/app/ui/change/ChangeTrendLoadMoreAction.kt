package com.tordabex.app.ui.change

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.tordabex.app.data.ChangeTrendPrefs
import com.tordabex.app.data.model.ChangeTrack
import com.tordabex.app.data.model.ChangeTrendPointItemDto
import kotlinx.coroutines.CoroutineScope

/**
 * Unlike the reload action it also takes loadingMore but no error state; every value goes to
 * changeTrendReportPageLoadMore unchanged. It wraps the same load-more call that the report page's
 * chart uses, as a plain () -> Unit. Both paths share one set of state objects, so they advance one
 * page counter and one item list.
 */
internal class ChangeTrendLoadMoreAction(
    private val scope: CoroutineScope,
    private val hasMore: MutableState<Boolean>,
    private val loadingMore: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val prefs: ChangeTrendPrefs,
    private val snapshotState: MutableState<ChangeTrendPrefs.Snapshot>,
    private val context: Context,
    private val track: ChangeTrack,
    private val page: MutableIntState,
    private val rawItems: MutableState<List<ChangeTrendPointItemDto>>,
) : () -> Unit {

    /**
     * Arguments are positional in constructor order, so changeTrendReportPageLoadMore's parameter
     * list must keep that same order.
     */
    override fun invoke(): Unit = changeTrendReportPageLoadMore(scope, hasMore, loadingMore, loading, prefs, snapshotState, context, track, page, rawItems)
}
