package com.tordabex.app.ui.checkin

internal class ItemType1(
    private val items: List<Any?>
) : (Int) -> Any? {

    // Items carry no content type.
    override fun invoke(index: Int): Any? {
        // Reading the item keeps the index bounds check before returning.
        items[index]
        return null
    }
}
