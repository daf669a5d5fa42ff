/*
 * Copies each edit of the text field straight into the name state.
 */
package com.tordabex.app.ui.checkin

internal class NameFieldChangeHandler(private val name: androidx.compose.runtime.MutableState<String>) : Function1<String, Unit> {
    override fun invoke(text: String) {
        name.value = text
    }
}
