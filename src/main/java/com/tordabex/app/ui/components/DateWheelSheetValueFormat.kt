/*
 * Renders an integer as unpadded decimal text, so 7 becomes "7".
 */
package com.tordabex.app.ui.components

internal object DateWheelSheetValueFormat : (Int) -> String {
    override fun invoke(value: Int): String = "%d".format(value)
}
