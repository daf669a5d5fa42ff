package com.tordabex.app.ui.trading


/** Used for symbol rows and trade record rows alike. */
internal class IndexedItemKey<T>(
    private val key: Function2<Int, T, Any?>,
    private val items: List<T>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // Passes both the index and its element to key; an out-of-range index throws.
        return key(index, items.get(index))
    }
}
