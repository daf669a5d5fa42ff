/*
 * Callback that adds one to the shared home layout counter on every invocation.
 */
package com.tordabex.app

import androidx.compose.runtime.MutableIntState

private class MainAppContentIncrementLayoutVersion(
    private val homeLayoutVersion: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        homeLayoutVersion.intValue++
    }
}
