/*
 * Returns null for any input, which gives every item the same content type.
 */
package com.tordabex.app.ui.accounting

internal object CategoryManageNullContentType : (Any?) -> Any? {
    override fun invoke(any: Any?): Any? = null
}
