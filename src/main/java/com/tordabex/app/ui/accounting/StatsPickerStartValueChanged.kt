/*
 * Value-change callback that discards its argument, so start-field edits change no state.
 */
package com.tordabex.app.ui.accounting

internal object StatsPickerStartValueChanged : (String) -> Unit {

    override fun invoke(ignored: String) = Unit
}
