/*
 * Copies the active module into the overlay state when one is active. With no active module, the
 * overlay state is left unchanged.
 */
package com.tordabex.app

import androidx.compose.runtime.MutableState

internal class OverlayModuleReset(
    private val activeModule: MutableState<String?>,
    private val overlayModule: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        if (getActiveModule(activeModule) != null) setOverlayModule(overlayModule, getActiveModule(activeModule))
    }
}
