/*
 * Each invocation raises the held home layout version by one, so 4 becomes 5.
 */
package com.tordabex.app

import androidx.compose.runtime.MutableIntState

private class HomeLayoutVersionIncrement(private val homeLayoutVersion: MutableIntState) : () -> Unit {
    override fun invoke() {
        homeLayoutVersion.intValue = homeLayoutVersion.intValue + 1
    }
}
