/*
 * Five check-in pages that each pass their arguments to a content builder and draw the result it
 * returns. The editor page is the only one that sets up its own editor, with callbacks for
 * closing, messages, create and update. The editor's update reports through one callback: an error
 * shows a toast and keeps the editor open, while a success shows the toast and then closes the
 * editor.
 */
package com.tordabex.app

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberUpdatedState
import com.tordabex.app.data.model.CheckinDetailMatrix
import com.tordabex.app.data.model.CheckinItem
import com.tordabex.app.data.model.RewardInstance
import com.tordabex.app.data.model.RewardRule
import com.tordabex.app.ui.checkin.CheckinItemEditor
import com.tordabex.app.ui.checkin.CheckinUiState
import com.tordabex.app.ui.checkin.CheckinViewModel
import com.tordabex.app.ui.components.showSoftToast
import com.tordabex.app.ui.components.toastThenClose
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The check-in pages MainApp lays over the main screen, each wired by its content piece. */
@Composable
internal fun CheckinDetailPage(
    items: List<CheckinItem>,
    matrix: CheckinDetailMatrix,
    checkinState: CheckinUiState,
    checkinViewModel: CheckinViewModel,
) {
    // rememberUpdatedState passes a State whose value is replaced with the newest checkinState on
    // every recomposition, so the content reads current data through it.
    DetailContent(items, matrix, rememberUpdatedState(checkinState), checkinViewModel)()
}

/**
 * The editor reads the item and the saving flag from checkinState on each recomposition.
 */
@Composable
internal fun CheckinEditorPage(
    checkinState: CheckinUiState,
    checkinViewModel: CheckinViewModel,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
) {
    CheckinItemEditor(
        item = checkinState.editorItem,
        saving = checkinState.editorSaving,
        onClose = CloseCheckinEditor(checkinViewModel),
        onMessage = { showSoftToast(scope, snackbarHostState, it) },
        onCreate = CheckinItemCreator(checkinViewModel, scope, snackbarHostState),
        onUpdate = { id, req ->
            checkinViewModel.updateItem(id, req) { msg, isError ->
                if (isError) {
                    // On an error the editor stays open so the input can be corrected.
                    showSoftToast(scope, snackbarHostState, msg)
                } else {
                    // The editor closes only after the success toast has finished, inside the
                    // scope's coroutine.
                    scope.launch { toastThenClose(snackbarHostState, msg) { checkinViewModel.closeEditor() } }
                }
            }
        },
    )
}

@Composable
internal fun CheckinRewardManagePage(
    rules: List<RewardRule>,
    linkedItems: List<CheckinItem>,
    checkinViewModel: CheckinViewModel,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
) {
    RewardRulesContent(rules, linkedItems, checkinViewModel, scope, snackbarHostState)()
}

@Composable
internal fun CheckinRewardHistoryPage(
    instances: List<RewardInstance>,
    checkinViewModel: CheckinViewModel,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
) {
    RewardHistoryContent(instances, checkinViewModel, scope, snackbarHostState)()
}

@Composable
internal fun CheckinRewardEditorPage(
    linkedItems: List<CheckinItem>,
    checkinState: CheckinUiState,
    checkinViewModel: CheckinViewModel,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
) {
    // The reward editor content also receives the check-in state through rememberUpdatedState, so
    // it reads the latest value.
    LinkedItemsBackgroundContent(linkedItems, rememberUpdatedState(checkinState), checkinViewModel, scope, snackbarHostState)()
}
