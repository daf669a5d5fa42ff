package com.tordabex.app

import androidx.compose.material3.SnackbarHostState
import com.tordabex.app.ui.components.showSoftToast
import kotlinx.coroutines.CoroutineScope
import kotlin.Unit

/**
 * Shows the message for both success and failure; the isError flag is never read.
 */
internal class UpdateTemplateToast(private val scope: CoroutineScope, private val state: SnackbarHostState) : Function2<String, Boolean, Unit> {
    override fun invoke(msg: String, isError: Boolean) {
        showSoftToast(scope, state, msg)
    }
}
