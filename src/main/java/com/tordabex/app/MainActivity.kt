/*
 * Hosts the app's Compose UI and passes incoming archive imports into it. The activity keeps a
 * pending archive URI in a state flow. It fills that flow from the launch intent or from new
 * intents, and brings it back from saved state after recreation. MainApp receives the flow and
 * clears it through a callback once the import is consumed. MainApp shows privacy consent first,
 * then sign-in, and rebuilds the signed-in content whenever the user id changes. The theme choice
 * lives in composition state and is written back to settings on each change.
 */
package com.tordabex.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.tordabex.app.data.ApiClient
import com.tordabex.app.data.AppAccessTracker
import com.tordabex.app.data.AuthStore
import com.tordabex.app.data.SettingsStore
import com.tordabex.app.files.IncomingArchiveImport
import com.tordabex.app.ui.auth.AuthFlow
import com.tordabex.app.ui.home.AppUpdateGate
import com.tordabex.app.ui.legal.PrivacyConsentGate
import com.tordabex.app.ui.theme.AssistantTheme
import com.tordabex.app.ui.theme.ThemeMode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class MainActivity : ComponentActivity() {
    /**
     * Null means no archive is waiting. Only consumeImportIntent and restoring from saved state
     * set it, and only onArchiveImportConsumed clears it.
     */
    private val _pendingArchiveUri = MutableStateFlow<Uri?>(null)
    val pendingArchiveUri: StateFlow<Uri?> = _pendingArchiveUri.asStateFlow()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // The root view has to be focusable, or the requestFocus call in the launched effect below
        // cannot give it focus.
        window.decorView.isFocusable = true
        window.decorView.isFocusableInTouchMode = true
        // A recreated activity gets the launch intent again: only an archive not yet handled is
        // taken back, from the saved state.
        if (savedInstanceState == null) consumeImportIntent(intent)
        else _pendingArchiveUri.value = savedInstanceState.getString(PENDING_ARCHIVE_URI)?.let(Uri::parse)
        // install returns early after its first call, so recreating this activity does not add a
        // second lifecycle observer.
        AppAccessTracker.install(this)
        val settingsStore = SettingsStore(this)
        setContent {
            // Settings are read only on first composition. Later changes arrive through
            // onThemeModeChange, which updates this state and persists the choice.
            var themeMode by remember {
                mutableStateOf(themeModeFromSettings(settingsStore.getThemeMode()))
            }
            AssistantTheme(themeMode) {
                // A Unit key makes this run once when the theme content enters composition, not on
                // every recomposition.
                LaunchedEffect(Unit) {
                    window.decorView.requestFocus()
                    reportFullyDrawn()
                }
                MainApp(
                    pendingArchiveUri = pendingArchiveUri,
                    onArchiveImportConsumed = { _pendingArchiveUri.value = null },
                    onThemeModeChange = { mode ->
                        themeMode = mode
                        settingsStore.setThemeMode(themeModeToSettings(mode))
                    },
                )
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A null value is saved when nothing is pending. onCreate then restores null, so an
        // archive that was already consumed is not imported twice.
        outState.putString(PENDING_ARCHIVE_URI, _pendingArchiveUri.value?.toString())
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later reads of intent return this newer one rather than the launch
        // intent.
        setIntent(intent)
        consumeImportIntent(intent)
    }

    private fun consumeImportIntent(intent: Intent?) {
        // An intent without an archive leaves the current pending URI as it is, so a pending
        // import is not dropped.
        val uri = IncomingArchiveImport.extractUri(intent) ?: return
        _pendingArchiveUri.value = uri
    }
}

private const val PENDING_ARCHIVE_URI = "pendingArchiveUri"

// Maps the stored appearance setting to a theme mode; unknown values fall back to System.
private fun themeModeFromSettings(value: String): ThemeMode = when (value) {
    "light" -> ThemeMode.Light
    "dark" -> ThemeMode.Dark
    else -> ThemeMode.System
}

/**
 * This is the inverse of themeModeFromSettings. System is stored as "system", which reads back as
 * System through the else branch.
 */
private fun themeModeToSettings(mode: ThemeMode): String = when (mode) {
    ThemeMode.Light -> "light"
    ThemeMode.Dark -> "dark"
    ThemeMode.System -> "system"
}

/**
 * With its defaults, MainApp can be called with no arguments: no archive is pending and theme
 * changes are ignored.
 */
@Composable
fun MainApp(
    pendingArchiveUri: StateFlow<Uri?> = MutableStateFlow<Uri?>(null),
    onArchiveImportConsumed: () -> Unit = {},
    onThemeModeChange: (ThemeMode) -> Unit = {},
) {
    val context = LocalContext.current
    val settingsStore = remember { SettingsStore(context) }
    // The stored flag is read once and then remembered. Only the consent callback below turns it
    // to true.
    var privacyAccepted by remember { mutableStateOf(settingsStore.hasAcceptedPrivacyPolicy()) }
    val authStore = remember { AuthStore(context) }
    // The store is read once. AuthFlow's callback turns this to true and onLogout turns it to
    // false, and either change recomposes this function.
    var isLoggedIn by remember { mutableStateOf(authStore.isLoggedIn) }

    // แสดงข้อความความยินยอมก่อนหน้าจอ login (ยอมรับ → ไปที่ login ต่อ)
    if (!privacyAccepted) {
        PrivacyConsentGate(
            onAccepted = {
                settingsStore.setPrivacyPolicyAccepted(true)
                privacyAccepted = true
            },
        )
        // Returning early here keeps sign-in and app content out of composition until consent is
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

    // A missing id becomes an empty key, so all sessions without an id share the same remembered
    // state.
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
        // Offers an update, if the server has one, once the signed-in app starts.
        AppUpdateGate()
    }
}
