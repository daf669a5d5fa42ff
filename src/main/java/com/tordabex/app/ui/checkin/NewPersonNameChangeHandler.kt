/*
 * Writes each changed name text into newNameState as is, with no trimming.
 */
package com.tordabex.app.ui.checkin

import androidx.compose.runtime.MutableState

private class NewPersonNameChangeHandler(
    private val newNameState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(name: String) {
        newNameState.value = name
    }
}
