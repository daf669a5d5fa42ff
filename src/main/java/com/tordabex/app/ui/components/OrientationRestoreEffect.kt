/*
 * A DisposableEffect result whose dispose hands the possibly null activity to restoreOrientation
 * when Compose disposes the effect.
 */
package com.tordabex.app.ui.components

import android.app.Activity
import androidx.compose.runtime.DisposableEffectResult

internal class OrientationRestoreEffect(
    private val activity: Activity?
) : DisposableEffectResult {
    override fun dispose() {
        restoreOrientation(activity)
    }
}
