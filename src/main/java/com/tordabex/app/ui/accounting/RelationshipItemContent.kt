/*
 * Draws one row of a lazy list of accounting contact relationships: invoked with the item scope
 * and an index, it looks up that relationship and shows it inside a full-width rounded surface
 * whose inner layout comes from RelationshipSurfaceContent.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.tordabex.app.data.model.AccountingContactRelationship
import com.tordabex.app.ui.theme.AppColors

internal class RelationshipItemContent(
    private val items: List<AccountingContactRelationship>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index must be within items, so the list's item count should equal items.size.
        val relationship = items[index]
        // Alpha is 0.55 in dark theme and 0.85 otherwise.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = MaterialTheme.shapes.medium,
            color = MaterialTheme.colorScheme.surfaceVariant.copy(
                alpha = if (AppColors.isDark()) 0.55f else 0.85f
            )
        ) {
            RelationshipSurfaceContent(relationship = relationship)
        }
    }
}
