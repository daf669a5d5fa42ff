/*
 * Value-change callback that discards its argument, so end-field edits change no state.
 */
package com.tordabex.app.ui.accounting

internal object StatsPickerEndValueChanged : (String) -> Unit {

    override fun invoke(ignored: String) = Unit
}
