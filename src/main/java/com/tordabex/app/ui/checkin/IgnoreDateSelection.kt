/*
 * Single-instance callback that accepts a date string and changes no state.
 */
package com.tordabex.app.ui.checkin

object IgnoreDateSelection : (String) -> Unit {
    override fun invoke(it: String) {
    }
}
