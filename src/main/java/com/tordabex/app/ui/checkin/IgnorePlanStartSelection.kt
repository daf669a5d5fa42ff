/*
 * Single-instance callback that accepts a plan-start string and changes no state.
 */
package com.tordabex.app.ui.checkin

object IgnorePlanStartSelection : (String) -> Unit {
    override fun invoke(it: String) {
    }
}
