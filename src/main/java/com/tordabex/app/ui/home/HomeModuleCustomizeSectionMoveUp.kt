/*
 * Moves one home module a step earlier in the saved order, as a () -> Unit object usable as a
 * click handler. It builds the new order with moveAvailableModule from index to index - 1 within
 * availableIds, then passes the layout to persistHomeModuleLayout, which updates the state at once
 * and saves it on scope before calling onLayoutChanged.
 */
package com.tordabex.app.ui.home

import android.content.Context
import androidx.compose.runtime.MutableState
import com.tordabex.app.data.HomeModuleLayout
import com.tordabex.app.data.SettingsStore
import kotlinx.coroutines.CoroutineScope

private class HomeModuleCustomizeSectionMoveUp(
    private val availableIds: Set<String>,
    private val index: Int,
    private val layoutDelegate: MutableState<HomeModuleLayout>,
    private val settings: SettingsStore,
    private val onLayoutChanged: () -> Unit,
    private val scope: CoroutineScope,
    private val context: Context,
) : () -> Unit {
    override operator fun invoke() {
                            // Read when clicked, not when built, so any layout change since
                            // construction is kept; copy leaves hidden untouched.
                            val before = layoutDelegate.value
                            persistHomeModuleLayout(
                                settings, onLayoutChanged, scope, layoutDelegate, context,
                                before.copy(
                                    order = moveAvailableModule(
                                        before.order, availableIds, index, index - 1,
                                    ),
                                ),
                            )
                        }
}
