/*
 * Holds a video thumbnail's loading flag and its decoded frame, which may be null.
 */
package com.tordabex.app.ui.change

import android.graphics.Bitmap

internal data class ChangeVideoThumbState(val loading: Boolean, val frame: Bitmap?)
