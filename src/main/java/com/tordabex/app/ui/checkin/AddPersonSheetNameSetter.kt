/*
 * Copies each new name into the given Compose state, replacing its previous value.
 */
package com.tordabex.app.ui.checkin

import androidx.compose.runtime.MutableState

private class AddPersonSheetNameSetter(
    private val nameState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(name: String) {
        nameState.value = name
    }
}
