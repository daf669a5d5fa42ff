/*
 * Behaves the same as HideFormThenReport: the form is set hidden first, then the message is passed
 * on.
 */
package com.tordabex.app.ui.trading

import androidx.compose.runtime.MutableState

internal fun HideFormThenReportSecond(
    onMessage: (String) -> Unit,
    showFormState: MutableState<Boolean>,
): (String) -> Unit = { msg ->
    showFormState.value = false
    onMessage(msg)
}
