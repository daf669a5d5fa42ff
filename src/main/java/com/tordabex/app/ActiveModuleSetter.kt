/*
 * String callback that hands each module key and the held state to setActiveModule.
 */
package com.tordabex.app

import androidx.compose.runtime.MutableState

internal class ActiveModuleSetter(private val activeModule: MutableState<String?>) : (String) -> Unit {
    override fun invoke(module: String) = setActiveModule(activeModule, module)
}
