/*
 * Renders a full-width card with a fixed prompt as an item inside a lazy list. Tapping it, handled
 * through clickableWithHaptic, calls the supplied onOpenHomeModuleEditor. The card holds no state
 * of its own, so what happens after a tap is left entirely to the caller's callback.
 */
package com.tordabex.app.ui.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.tordabex.app.ui.components.clickableWithHaptic

internal class HomeModuleEditorCard(
    private val onOpenHomeModuleEditor: () -> Unit,
) {
    /**
     * Like any LazyItemScope member extension, this can only be reached from a lazy item block
     * through with(card) { Content() }.
     */
    @Composable
    fun LazyItemScope.Content() {
        // The fill is surfaceVariant at 55% alpha and the border is outline at 25% alpha, so both
        // follow whatever colorScheme the enclosing MaterialTheme provides.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .clickableWithHaptic(onClick = onOpenHomeModuleEditor),
            shape = MaterialTheme.shapes.medium,
            color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f),
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.25f)),
        ) {
            // The 16.dp padding is on the Text, not the Surface, so the padded area still belongs
            // to the clickable surface.
            Text(
                "首页没有显示的应用，点此设置",
                modifier = Modifier.padding(16.dp),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}
