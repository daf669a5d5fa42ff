/*
 * Pads values to at least two digits, so 5 becomes "05" and 123 stays "123".
 */
package com.tordabex.app.ui.components

internal object NumberWheelColumnFormat : (Int) -> String {
    override fun invoke(value: Int): String = "%02d".format(value)
}
