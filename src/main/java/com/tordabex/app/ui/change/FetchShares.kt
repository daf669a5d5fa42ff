/*
 * Loads a track's share records from the repository and passes either the list or an error message
 * to the callback.
 */
package com.tordabex.app.ui.change

import com.tordabex.app.data.ApiException
import com.tordabex.app.data.model.ChangeTrackShareItem
import kotlin.coroutines.cancellation.CancellationException

private suspend fun fetchShares(
    onDone: (List<ChangeTrackShareItem>?, String?) -> Unit,
    viewModel: ChangeViewModel,
    trackId: String,
) {
    try {
        onDone(viewModel.repo.listShares(trackId), null)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        onDone(null, (e as? ApiException)?.message ?: e.message ?: "加载分享记录失败")
    }
}
