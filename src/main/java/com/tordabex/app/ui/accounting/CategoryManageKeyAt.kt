/*
 * Maps an index to key(items[i]). An index outside the list throws.
 */
package com.tordabex.app.ui.accounting

internal class CategoryManageKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any {
        val item = items[i]
        return key(item)
    }
}
