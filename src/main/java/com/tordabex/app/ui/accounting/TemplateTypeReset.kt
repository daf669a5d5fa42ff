package com.tordabex.app.ui.accounting

import androidx.compose.runtime.MutableState

internal class TemplateTypeReset(
    private val type: String,
    private val templateType: MutableState<String>,
    private val templateCategoryId: MutableState<String>
) : Function0<Unit> {
    /**
     * Sets the type to the one captured at construction. Both writes run on every call, even when it
     * matches the current type.
     */
    override fun invoke() {
        templateType.value = type
        // Changing the type clears the selected category.
        templateCategoryId.value = ""
    }
}
