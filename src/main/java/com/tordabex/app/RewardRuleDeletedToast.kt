package com.tordabex.app

import androidx.compose.material3.SnackbarHostState
import com.tordabex.app.ui.components.showSoftToast
import kotlinx.coroutines.CoroutineScope

internal class RewardRuleDeletedToast(
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
) : (String, Boolean) -> Unit {
    /**
     * The same message path runs whether isError is true or false, because isError is never read.
     */
    override fun invoke(msg: String, isError: Boolean) {
        showSoftToast(scope, snackbarHostState, msg)
    }
}
