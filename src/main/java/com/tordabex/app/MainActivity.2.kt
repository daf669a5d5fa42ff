package com.tordabex.app

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.tordabex.app.data.ApiClient
import com.tordabex.app.data.AuthStore
import com.tordabex.app.data.SettingsStore
import com.tordabex.app.ui.auth.AuthFlow
import com.tordabex.app.ui.legal.PrivacyConsentGate
import com.tordabex.app.ui.theme.ThemeMode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

// Maps the stored appearance setting to a theme mode; unknown values fall back to System.
private fun themeModeFromSettings(value: String): ThemeMode = when (value) {
    "light" -> ThemeMode.Light
    "dark" -> ThemeMode.Dark
    else -> ThemeMode.System
}

/**
 * This is the inverse of themeModeFromSettings. "system" reads back as System through that
 * function's fallback branch.
 */
private fun themeModeToSettings(mode: ThemeMode): String = when (mode) {
    ThemeMode.Light -> "light"
    ThemeMode.Dark -> "dark"
    ThemeMode.System -> "system"
}

@Composable
fun MainApp(
    pendingArchiveUri: StateFlow<Uri?> = MutableStateFlow<Uri?>(null),
    onArchiveImportConsumed: () -> Unit = {},
    onThemeModeChange: (ThemeMode) -> Unit = {},
) {
    val context = LocalContext.current
    val settingsStore = remember { SettingsStore(context) }
    // These flags come from storage only when first remembered. After that, only the callbacks
    // below change them.
    var privacyAccepted by remember { mutableStateOf(settingsStore.hasAcceptedPrivacyPolicy()) }
    val authStore = remember { AuthStore(context) }
    var isLoggedIn by remember { mutableStateOf(authStore.isLoggedIn()) }

    // แสดงข้อความความยินยอมก่อนหน้าจอ login (ยอมรับ → ไปที่ login ต่อ)
    if (!privacyAccepted) {
        PrivacyConsentGate(
            onAccepted = {
                settingsStore.setPrivacyPolicyAccepted(true)
                privacyAccepted = true
            },
        )
        // Returning here keeps the login flow and main content out of composition until consent is
        // given.
        return
    }

    if (!isLoggedIn) {
        AuthFlow(
            onAuthenticated = {
                isLoggedIn = true
            },
        )
        return
    }

    // A missing user id becomes an empty key, so all sessions without an id share one key and keep
    // their UI state across them.
    val userId = authStore.getUserId() ?: ""

    // Reset UI state when user changes (e.g. logout then login as different account)
    key(userId) {
        MainAppContent(
            pendingArchiveUri = pendingArchiveUri,
            onArchiveImportConsumed = onArchiveImportConsumed,
            onThemeModeChange = onThemeModeChange,
            onLogout = {
                authStore.clear()
                // Reset the API client so the next sign-in starts fresh.
                ApiClient.reset(context)
                isLoggedIn = false
            },
        )
    }
}
