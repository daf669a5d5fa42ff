package com.tordabex.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.tordabex.app.ui.change.ChangeDetailPage
import com.tordabex.app.ui.change.ChangeUiState
import com.tordabex.app.ui.change.ChangeViewModel
import com.tordabex.app.ui.components.AppBackground
import com.tordabex.app.ui.components.showSoftToast

import kotlinx.coroutines.CoroutineScope

/**
 * Detail screen for one change track. Every UI event is forwarded to changeViewModel, and toasts
 * are shown through snackbarHostState in scope.
 */
@Composable
internal fun MainAppContentBackground(
    changeStateDelegate: State<ChangeUiState>,
    changeViewModel: ChangeViewModel,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
) {
    // Callbacks read the state when invoked, not when composed
    val changeState by changeStateDelegate
    AppBackground {
        // statusBarsPadding keeps the page below the status bar while AppBackground fills the
        // whole screen.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding(),
            contentAlignment = Alignment.TopStart,
        ) {
            // When detailTrack is null, follow does nothing and delete returns before any dialog
            // opens. A track delete toasts only on failure, but a record delete toasts its message
            // on every outcome.
            ChangeDetailPage(
                track = changeState.detailTrack,
                detailLoading = changeState.detailLoading,
                detailRecords = changeState.detailRecords,
                detailRecordsHasMore = changeState.detailRecordsHasMore,
                detailRecordsLoadingMore = changeState.detailRecordsLoadingMore,
                onClose = { changeViewModel.closeDetail() },
                onLoadMoreRecords = { changeViewModel.loadMoreDetailRecords() },
                onEditTrack = { changeViewModel.openEditEditor() },
                onFollowChange = {
                    val track = changeState.detailTrack
                    if (changeState.detailIsFollowing) {
                        // detailIsFollowing decides the direction. With no track loaded, neither
                        // follow nor unfollow is called.
                        track?.let { changeViewModel.unfollow(it.id) }
                    } else {
                        // Only the track id reaches the view model, not the whole track.
                        track?.let { changeViewModel.follow(it.id) }
                    }
                },
                onDelete = {
                    val track = changeState.detailTrack ?: return@ChangeDetailPage
                    showDoubleConfirmDialog(
                        scope = scope,
                        snackbarHostState = snackbarHostState,
                        title = "删除变化追踪",
                        message = "您正准备删除变化追踪\n「${track.target}」\n该统计的所有记录与数据将彻底清除、无法恢复、请谨慎操作。",
                        confirmPrompt = "是否确定删除？",
                        confirmActionText = "确认删除",
                        confirmKeyword = "删除"
                    ) { msg, _ ->
                        changeViewModel.deleteTrack(track.id) { toastMsg, ok ->
                            if (!ok) showSoftToast(scope, snackbarHostState, toastMsg)
                        }
                    }
                },
                onEditRecord = { changeViewModel.openEditChangeRecordEditor(it) },
                onDeleteRecord = {
                    changeViewModel.deleteTrackRecord(it) { msg, _ ->
                        showSoftToast(
                            scope,
                            snackbarHostState,
                            msg
                        )
                    }
                },
                onSaveTrack = { a, b, c, d, e, f, g, h ->
                    changeViewModel.saveTrack(a, b, c, d, e, f, g, h)
                },
                onSaveRecord = { a, b, c -> changeViewModel.saveRecord(a, b, c) },
                onUpdateRecord = { a, b, c, d -> changeViewModel.updateRecord(a, b, c, d) },
                onSelectRecord = { changeViewModel.selectRecord(it) },
                onSaveBalancedChange = { a, b, c, d -> changeViewModel.saveBalancedChange(a, b, c, d) },
                onSaveChangeRecord = { a, b, c -> changeViewModel.saveChangeRecord(a, b, c) },
            )
        }
    }
}
