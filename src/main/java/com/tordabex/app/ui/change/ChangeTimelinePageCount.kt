/*
 * Supplies a page count fixed at construction as a no-argument provider.
 */
package com.tordabex.app.ui.change

internal class ChangeTimelinePageCount(private val pageCount: Int) : Function0<Int> {
    public override operator fun invoke(): Int {
        return pageCount
    }
}
