package com.tordabex.app

import androidx.compose.material3.SnackbarHostState
import com.tordabex.app.ui.components.showSoftToast
import kotlinx.coroutines.CoroutineScope

/**
 * Function object that shows msg as a soft toast on snackbarHostState inside scope.
 */
class SoftToastAction(private val scope: CoroutineScope, private val snackbarHostState: SnackbarHostState) : (String, Boolean) -> Unit {
    override fun invoke(msg: String, isError: Boolean) {
        // Only msg is passed on, so the isError argument does not change the toast.
        showSoftToast(scope, snackbarHostState, msg)
    }
}
