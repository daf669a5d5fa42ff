/*
 * Deletes the account through a new repository, then clears local session state and logs out; any
 * failure goes to the shared error state.
 */
package com.tordabex.app.ui.settings

import android.content.Context

import androidx.compose.runtime.MutableState

import com.tordabex.app.data.ApiClient
import com.tordabex.app.data.AppRepository
import com.tordabex.app.data.AuthStore

internal class SettingsDeleteAccountAction(
    private val context: Context,
    private val authStore: AuthStore,
    private val onLogout: () -> Unit,
    private val showDeleteAccountConfirm: MutableState<Boolean>,
    private val deleteAccountError: MutableState<String?>,
    private val deletingAccount: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        try {
            val repository = AppRepository(context)
            repository.deleteAccount()
            // Runs only after the server deletion returns, so a failed call leaves stored
            // credentials untouched.
            authStore.clear()
            ApiClient.reset(context)
            showDeleteAccountConfirm.value = false
            onLogout()
        } catch (e: Exception) {
            // Falls back to a fixed message when the exception has none.
            deleteAccountError.value = e.message ?: "注销失败"
            showDeleteAccountConfirm.value = false
        } finally {
            deletingAccount.value = false
        }
    }
}
