/*
 * Wraps a long-press handler so the view plays haptic long-press feedback before the wrapped
 * callback runs.
 */
package com.tordabex.app.ui.todo

import android.view.HapticFeedbackConstants
import android.view.View

internal class LongPressFeedbackAction(
    private val view: View,
    private val onLongPress: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
        onLongPress()
    }
}
