/*
 * Click handler that writes its fieldId into the shared landscapeFieldId state, replacing any
 * earlier value.
 */
package com.tordabex.app.ui.change

import androidx.compose.runtime.MutableState

internal class ChangeTrendFieldSelected(
    private val fieldId: String,
    private val landscapeFieldId: MutableState<String>,
) : () -> Unit {

    override fun invoke() {
        landscapeFieldId.value = fieldId
    }
}
