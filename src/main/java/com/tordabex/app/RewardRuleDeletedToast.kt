package com.tordabex.app

import androidx.compose.material3.SnackbarHostState
import com.tordabex.app.ui.components.showSoftToast
import kotlinx.coroutines.CoroutineScope

internal class RewardRuleDeletedToast(
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
) : (String, Boolean) -> Unit {
    /**
     * The same message path runs whether ok is true or false, because ok is never read.
     */
    override fun invoke(msg: String, ok: Boolean) {
        showSoftToast(scope, snackbarHostState, msg)
    }
}
