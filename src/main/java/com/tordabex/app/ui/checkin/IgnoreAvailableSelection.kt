/*
 * Single-instance callback that accepts an available-time string and changes no state.
 */
package com.tordabex.app.ui.checkin

object IgnoreAvailableSelection : (String) -> Unit {
    override fun invoke(it: String) {
    }
}
