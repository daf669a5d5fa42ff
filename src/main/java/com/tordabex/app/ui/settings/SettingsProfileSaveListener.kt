/*
 * Handles a saved profile by storing it in the shared profile state, closing the editor, then
 * reporting a fixed confirmation message through onSaved.
 */
package com.tordabex.app.ui.settings

import androidx.compose.runtime.MutableState

import com.tordabex.app.data.model.UserProfile

internal class SettingsProfileSaveListener(
    private val onSaved: (String) -> Unit,
    private val profile: MutableState<UserProfile?>,
    private val showProfileEditor: MutableState<Boolean>
) : (UserProfile) -> Unit {
    override fun invoke(updated: UserProfile) {
        profile.value = updated
        showProfileEditor.value = false
        onSaved("资料已更新")
    }
}
