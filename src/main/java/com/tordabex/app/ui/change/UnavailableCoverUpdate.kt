/*
 * Cover-update callback that ignores its inputs and calls done with a null error.
 */
package com.tordabex.app.ui.change

internal object UnavailableCoverUpdate : (String?, String?, (String?) -> Unit) -> Unit {
    override fun invoke(mediaId: String?, url: String?, done: (String?) -> Unit) = done(null)
}
