package com.tordabex.app.ui.accounting

import androidx.compose.runtime.MutableState

internal class TemplateTypeReset(
    private val v: String,
    private val templateType: MutableState<String>,
    private val templateCategoryId: MutableState<String>
) : Function0<Unit> {
    /**
     * Sets the type to the v captured at construction. Both writes run on every call, even when v
     * matches the current type.
     */
    override fun invoke() {
        templateType.value = v
        // Changing the type clears the selected category.
        templateCategoryId.value = ""
    }
}
