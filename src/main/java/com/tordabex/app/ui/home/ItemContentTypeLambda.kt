package com.tordabex.app.ui.home

private class ItemContentTypeLambda(
    private val items: List<HomeLayoutItem>,
) : (Int) -> Any? {
    // No content type is assigned; the item is only looked up.
    override fun invoke(index: Int): Any? {
        // An index outside items still throws IndexOutOfBoundsException here.
        items[index]
        return null
    }
}
