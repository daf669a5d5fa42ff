package com.tordabex.app

import com.tordabex.app.ui.theme.ThemeMode

// Ignores theme mode changes.
internal object MainAppContentThemeModeAction : (ThemeMode) -> Unit {
    /**
     * Accepts any ThemeMode and returns without reading it.
     */
    override fun invoke(mode: ThemeMode) = Unit
}
