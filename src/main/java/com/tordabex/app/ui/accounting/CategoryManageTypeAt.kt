/*
 * Maps an index to contentType(items[i]), so a per-item type function works with index-based
 * lookups.
 */
package com.tordabex.app.ui.accounting

internal class CategoryManageTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        val item = items[i]
        return contentType(item)
    }
}
