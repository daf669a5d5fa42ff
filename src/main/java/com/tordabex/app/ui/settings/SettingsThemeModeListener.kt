package com.tordabex.app.ui.settings

import com.tordabex.app.ui.theme.ThemeMode

// Default theme change callback that ignores the selected mode.
internal object SettingsThemeModeListener : (ThemeMode) -> Unit {
    /**
     * Accepts any mode and does nothing, so no theme state changes.
     */
    override fun invoke(mode: ThemeMode) = Unit
}
