/*
 * Share-text handler that ignores its arguments and passes a fixed message to done.
 */
package com.tordabex.app.ui.change

internal object UnavailableShareTextHandler : (String, String, (String) -> Unit) -> Unit {
    override fun invoke(shareId: String, channel: String, done: (String) -> Unit) = done("未接入")
}
