/*
 * Fills one lazy-list slot with a blank Spacer of itemHeight, the same fixed height the text rows
 * use, so padding slots match row size whatever index is passed.
 */
package com.tordabex.app.ui.components

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

internal class TextWheelColumnSpacerContent(
        private val itemHeight: Dp
) {
        @Composable operator fun invoke(listItemScope: LazyItemScope, index: Int) {
                Spacer(Modifier.height(itemHeight))
        }
}
