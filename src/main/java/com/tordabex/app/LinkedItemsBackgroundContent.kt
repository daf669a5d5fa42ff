/*
 * Renders the check-in reward rule editor over the app background as a composable function object.
 * The editor gets linkedItems as given, and takes the rule and saving flag from checkinState.
 * Create and update requests go to CheckinViewModel with a callback that receives a message and an
 * error flag. On error the message is shown as a soft toast and the editor stays open. Otherwise
 * toastThenClose is launched on scope with closeRewardEditor as its close action.
 */
package com.tordabex.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

import com.tordabex.app.data.model.CheckinItem
import com.tordabex.app.ui.checkin.CheckinRewardEditorPage
import com.tordabex.app.ui.checkin.CheckinUiState
import com.tordabex.app.ui.checkin.CheckinViewModel
import com.tordabex.app.ui.components.AppBackground
import com.tordabex.app.ui.components.showSoftToast
import com.tordabex.app.ui.components.toastThenClose

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LinkedItemsBackgroundContent(
    private val linkedItems: List<CheckinItem>,
    private val checkinState: State<CheckinUiState>,
    private val checkinViewModel: CheckinViewModel,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        AppBackground {
            // fillMaxSize lets the Box cover the whole background, and statusBarsPadding keeps the
            // editor clear of the system status bar.
            Box(modifier = Modifier.fillMaxSize().statusBarsPadding()) {
                // Reading checkinState.value during composition subscribes this content to the
                // state, so the editor recomposes when the rule or saving flag changes.
                CheckinRewardEditorPage(
                    rule = checkinState.value.rewardEditorRule,
                    linkedItems = linkedItems,
                    saving = checkinState.value.rewardEditorSaving,
                    onClose = { checkinViewModel.closeRewardEditor() },
                    onCreate = { req ->
                        checkinViewModel.createRewardRule(req) { msg, isError ->
                            // An error only shows a toast; a success closes the editor after it.
                            if (isError) showSoftToast(scope, snackbarHostState, msg) else
                                scope.launch {
                                    toastThenClose(snackbarHostState, msg) { checkinViewModel.closeRewardEditor() }
                                }
                        }
                    },
                    onUpdate = { id, req ->
                        checkinViewModel.updateRewardRule(id, req) { msg, isError ->
                            // With the error flag set only a toast is shown; otherwise the editor closes after the toast
                            if (isError) showSoftToast(scope, snackbarHostState, msg) else
                                scope.launch {
                                    toastThenClose(
                                        snackbarHostState,
                                        msg
                                    ) { checkinViewModel.closeRewardEditor() }
                                }
                        }
                    }
                )
            }
        }
    }
}
