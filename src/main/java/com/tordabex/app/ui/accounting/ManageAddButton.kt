/*
 * Supplies a row-scoped action slot that holds an add icon button; tapping it calls onAdd, and the
 * icon carries a fixed content description.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class ManageAddButton(
    private val onAdd: () -> Unit
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        IconButton(onClick = onAdd) { androidx.compose.material3.Icon(Icons.Filled.Add, contentDescription = "新增") }
    }
}
