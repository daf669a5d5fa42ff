/*
 * Adapts a key function taking index and item into an index-only key, reading the item from the
 * list.
 */
package com.tordabex.app.ui.checkin

internal class ItemKey1(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
