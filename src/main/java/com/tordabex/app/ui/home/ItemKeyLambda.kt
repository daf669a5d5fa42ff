/*
 * Turns a key function that takes an index and an item into a lookup by index alone, using the
 * held items list.
 */
package com.tordabex.app.ui.home

private class ItemKeyLambda(
    private val key: (Int, HomeLayoutItem) -> Any,
    private val items: List<HomeLayoutItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        key(index, items[index])
}
