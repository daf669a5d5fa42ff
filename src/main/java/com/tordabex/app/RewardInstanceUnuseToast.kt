package com.tordabex.app

import androidx.compose.material3.SnackbarHostState
import com.tordabex.app.ui.components.showSoftToast
import kotlinx.coroutines.CoroutineScope

internal class RewardInstanceUnuseToast(
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
) : (String, Boolean) -> Unit {
    /**
     * The message is shown whether ok is true or false, because ok is never read here.
     */
    override fun invoke(msg: String, ok: Boolean) {
        showSoftToast(scope, snackbarHostState, msg)
    }
}
