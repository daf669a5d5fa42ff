package com.tordabex.app.ui.accounting

import androidx.compose.runtime.MutableState

internal class CategoryNameChangeLambda(private val name: MutableState<String>) : (String) -> Unit {
    /**
     * Hands every edit to setCategoryName together with the name state.
     */
    override fun invoke(it: String) { setCategoryName(name, it) }
}
