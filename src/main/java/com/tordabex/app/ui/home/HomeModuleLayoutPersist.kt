package com.tordabex.app.ui.home

import android.content.Context
import androidx.compose.runtime.MutableState
import com.tordabex.app.data.HomeModuleLayout
import com.tordabex.app.data.SettingsStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Applies the new layout to the state, saves it in the background and reports the change. */
internal fun persistHomeModuleLayout(
    settings: SettingsStore,
    onLayoutChanged: () -> Unit,
    scope: CoroutineScope,
    layoutDelegate: MutableState<HomeModuleLayout>,
    context: Context,
    next: HomeModuleLayout,
) {
    // The state is set synchronously first, so the UI shows the new layout before the save
    // finishes.
    layoutDelegate.value = next
    scope.launch {
        settings.setHomeModuleLayout(next)
        // This runs only after setHomeModuleLayout returns inside the coroutine, and is skipped if
        // saving throws.
        onLayoutChanged()
    }
}
