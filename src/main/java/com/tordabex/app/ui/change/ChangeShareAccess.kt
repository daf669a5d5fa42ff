/*
 * Asks the repository to close or reopen a share's access and reports through one callback, with
 * either the updated share item and a null message, or null and an error message.
 */
package com.tordabex.app.ui.change

import com.tordabex.app.data.ApiException
import com.tordabex.app.data.model.ChangeTrackShareItem

private suspend fun changeShareAccess(
    onDone: (ChangeTrackShareItem?, String?) -> Unit,
    viewModel: ChangeViewModel,
    trackId: String,
    shareId: String,
    action: String,
    closed: Boolean,
) {
    try {
        onDone(viewModel.repo.updateShareAccess(trackId, shareId, action, closed), null)
    } catch (e: Exception) {
        // The message is the API error text, then any other exception text, then a default chosen
        // by closed.
        onDone(
            null,
            (e as? ApiException)?.message
                ?: e.message
                ?: if (closed) "关闭访问失败" else "恢复访问失败",
        )
    }
}
