/*
 * Retry callback that hands its stored listing function and the loading, error and history states
 * to reloadShareHistory. It keeps no state of its own, so every click makes the same call with the
 * same state holders, and HistorySection builds one through remember.
 */
package com.tordabex.app.ui.change

import com.tordabex.app.data.model.ChangeTrackShareItem

internal class RetryAction(
    private val onListShares: ((List<ChangeTrackShareItem>, String?) -> Unit) -> Unit,
    private val historyLoadingState: androidx.compose.runtime.MutableState<Boolean>,
    private val historyErrorState: androidx.compose.runtime.MutableState<String?>,
    private val shareHistoryState: androidx.compose.runtime.MutableState<List<ChangeTrackShareItem>>
) : () -> Unit {
    override fun invoke() {
        reloadShareHistory(
            onListShares = onListShares,
            historyLoadingState = historyLoadingState,
            historyErrorState = historyErrorState,
            shareHistoryState = shareHistoryState
        )
    }
}
