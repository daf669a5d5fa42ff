package com.tordabex.app

import com.tordabex.app.ui.theme.ThemeMode

// Ignores theme mode changes.
internal object MainAppThemeModeAction : (ThemeMode) -> Unit {
    /**
     * The mode argument is never read; any value is dropped.
     */
    override fun invoke(mode: ThemeMode) = Unit
}
