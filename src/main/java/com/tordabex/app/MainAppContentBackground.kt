/*
 * Shows the change detail page for the track in ChangeUiState, drawn over the app background in a
 * full-screen box kept below the status bar. The page's display fields come from the state read
 * through changeStateDelegate. Each of its callbacks is an action object built around
 * changeViewModel. Only the two delete actions also receive the coroutine scope and the snackbar
 * host.
 */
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
 * Reading changeStateDelegate with `by` during composition subscribes this function to it. Any new
 * ChangeUiState recomposes the page with fresh detail fields and constructs every action object
 * again. The State object itself, not a snapshot value, goes to the track edit and delete actions.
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
    // AppBackground draws behind the content, and its lambda holds the whole page.
    AppBackground {
        // The box fills the screen and adds status bar padding, so the page's top edge never sits
        // under the status bar. Children are placed at the top-start corner, which is the top
        // right in right-to-left layouts.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding(),
            contentAlignment = Alignment.TopStart,
        ) {
            // When detailTrack is null, edit and delete do nothing. A track delete toasts on every
            // outcome, but a record delete toasts only on failure.
            ChangeDetailPage(
                track = changeState.detailTrack,
                detailLoading = changeState.detailLoading,
                detailRecords = changeState.detailRecords,
                detailRecordsHasMore = changeState.detailRecordsHasMore,
                detailRecordsLoadingMore = changeState.detailRecordsLoadingMore,
                onClose = CloseDetailAction(changeViewModel),
                onLoadMoreRecords = LoadMoreDetailRecordsAction(changeViewModel),
                onEditTrack = OpenEditTrackAction(changeStateDelegate, changeViewModel),
                // The page asks for confirmation before this runs.
                onDelete = DeleteTrackAction(changeStateDelegate, changeViewModel, scope, snackbarHostState),
                onAddRecord = OpenCreateRecordAction(changeViewModel),
                onEditRecord = OpenEditRecordAction(changeViewModel),
                onDeleteRecord = DeleteRecordAction(changeViewModel, scope, snackbarHostState),
                onUpdateDisplaySettings = UpdateTrackDisplayAction(changeViewModel),
                onUpdateCover = UpdateTrackCoverAction(changeViewModel),
                onCreateShare = CreateShareAction(changeViewModel),
                onListShares = ListSharesAction(changeViewModel),
                onUpdateShareAccess = UpdateShareAccessAction(changeViewModel),
                onDeleteShare = DeleteShareAction(changeViewModel),
            )
        }
    }
}
