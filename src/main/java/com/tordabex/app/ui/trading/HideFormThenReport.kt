/*
 * Builds a result callback that hides the form before forwarding the message to onMessage.
 */
package com.tordabex.app.ui.trading

import androidx.compose.runtime.MutableState

internal fun HideFormThenReport(
    onMessage: (String) -> Unit,
    showFormState: MutableState<Boolean>,
): (String) -> Unit = { msg ->
    showFormState.value = false
    onMessage(msg)
}
