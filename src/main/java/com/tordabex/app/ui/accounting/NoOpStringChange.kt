package com.tordabex.app.ui.accounting

// Change handler for read-only text fields; input is ignored.
internal object NoOpStringChange : Function1<String, Unit> {

    /**
     * Discards the typed text, so the shown value stays unchanged.
     */
    override fun invoke(it: String) { }
}
