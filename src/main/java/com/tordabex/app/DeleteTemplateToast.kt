package com.tordabex.app

import androidx.compose.material3.SnackbarHostState
import com.tordabex.app.ui.components.showSoftToast
import kotlinx.coroutines.CoroutineScope
import kotlin.Unit

/**
 * Shows the result message for both outcomes; the isError flag is never read.
 */
internal class DeleteTemplateToast(
    private val scope: CoroutineScope,
    private val state: SnackbarHostState
) : Function2<String, Boolean, Unit> {
    override fun invoke(msg: String, isError: Boolean) {
        showSoftToast(scope, state, msg)
    }
}
