package com.tordabex.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.tordabex.app.data.AppAccessTracker
import com.tordabex.app.data.SettingsStore
import com.tordabex.app.files.IncomingArchiveImport
import com.tordabex.app.ui.theme.AssistantTheme
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class MainActivity : ComponentActivity() {
    /**
     * Holds an archive URI taken from a launch or new intent until the UI reports it handled. Null
     * means nothing is pending.
     */
    private val _pendingArchiveUri = MutableStateFlow<Uri?>(null)
    val pendingArchiveUri: StateFlow<Uri?> = _pendingArchiveUri.asStateFlow()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // The decor view has to be focusable, or the requestFocus call below cannot take focus.
        window.decorView.isFocusable = true
        window.decorView.isFocusableInTouchMode = true
        consumeImportIntent(intent)
        AppAccessTracker.install(this)
        val settingsStore = SettingsStore(this)
        setContent {
            // Settings are read only on first composition. Later changes arrive through
            // onThemeModeSelected, which updates this state and persists the choice.
            var themeMode by remember {
                mutableStateOf(themeModeFromSettings(settingsStore.getThemeMode()))
            }
            AssistantTheme(themeMode) {
                LaunchedEffect(Unit) {
                    window.decorView.requestFocus()
                    reportFullyDrawn()
                }
                MainApp(
                    pendingArchiveUri = pendingArchiveUri,
                    onArchiveUriHandled = { _pendingArchiveUri.value = null },
                    onThemeModeSelected = { mode ->
                        themeMode = mode
                        settingsStore.setThemeMode(themeModeToSettings(mode))
                    },
                )
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of `intent` return this one instead of the
        // launch intent.
        setIntent(intent)
        consumeImportIntent(intent)
    }

    private fun consumeImportIntent(intent: Intent?) {
        // An intent without an importable URI leaves any pending URI in place, so an unhandled
        // archive is not cleared.
        val uri = IncomingArchiveImport.extractUri(intent) ?: return
        _pendingArchiveUri.value = uri
    }
}
