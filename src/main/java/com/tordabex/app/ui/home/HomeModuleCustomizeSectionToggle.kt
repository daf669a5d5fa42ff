/*
 * Shows or hides one home module from a Boolean callback. True removes module.id from the layout's
 * hidden set and false adds it, so repeating the same value leaves the set unchanged. The result
 * goes to persistHomeModuleLayout, which updates the state at once and saves in the background.
 */
package com.tordabex.app.ui.home

import android.content.Context
import androidx.compose.runtime.MutableState
import com.tordabex.app.data.HomeModuleLayout
import com.tordabex.app.data.SettingsStore
import kotlinx.coroutines.CoroutineScope

private class HomeModuleCustomizeSectionToggle(
    private val module: AppModule,
    private val layoutDelegate: MutableState<HomeModuleLayout>,
    private val settings: SettingsStore,
    private val onLayoutChanged: () -> Unit,
    private val scope: CoroutineScope,
    private val context: Context,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
                            val before = layoutDelegate.value
                            // Copying first keeps the current layout's set unchanged; only the new
                            // copy enters the layout.
                            val hidden = before.hidden.toMutableSet()
                            if (checked) hidden.remove(module.id) else hidden.add(module.id)
                            persistHomeModuleLayout(
                                settings, onLayoutChanged, scope, layoutDelegate, context,
                                before.copy(hidden = hidden),
                            )
                        }
}
