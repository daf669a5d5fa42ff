/*
 * Renders the card at the head of one change track's detail view. A tappable header row toggles a
 * list of the track's items, and three text buttons sit beside it. The class keeps no Compose
 * state of its own: it reads and writes MutableState flags owned by the caller (expanded, pending
 * delete, settings visible), and the caller reacts when they flip. Item chips are composed only
 * while the expanded flag is true.
 */
package com.tordabex.app.ui.change

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.tordabex.app.data.model.ChangeTrack
import com.tordabex.app.ui.components.FlowChipGroup
import com.tordabex.app.ui.components.clickableWithHaptic
import com.tordabex.app.ui.theme.AppColors

/**
 * All three flags come from the caller, which has to remember them so that a toggle survives
 * recomposition and the caller can observe it.
 */
internal class ChangeDetailItemContent(
    private val itemsExpanded: MutableState<Boolean>,
    private val onEditTrack: () -> Unit,
    private val accent: Color,
    private val trackPendingDelete: MutableState<Boolean>,
    private val settingsVisible: MutableState<Boolean>,
    private val track: ChangeTrack
) {
    /** The track's item definitions in their order. */
    private val ALL_FIELDS get() = track.items.sortedBy { it.sortOrder }

    /**
     * As an operator function, an instance can be called like a composable inside a lazy item.
     * Reading itemsExpanded.value here means that flipping it recomposes this card.
     */
    @Composable
    operator fun invoke(item: LazyItemScope) {
        OutlinedCard(
            modifier = Modifier.fillMaxWidth(),
            shape = MaterialTheme.shapes.medium,
            border =
                BorderStroke(
                    1.dp,
                    MaterialTheme.colorScheme.outline.copy(alpha = 0.35f)
                )
        ) {
            // Vertical padding drops from 16dp to 8dp when the card is collapsed, so a collapsed
            // card is 16dp shorter (8dp top plus 8dp bottom) before content.
            Column(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = if (itemsExpanded.value) 16.dp else 8.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) gives the title and arrow all the width the three buttons leave
                    // over, so that whole stretch is the tap target for toggling.
                    Row(
                        modifier =
                            Modifier
                                .weight(1f)
                                .clickableWithHaptic { itemsExpanded.value = !itemsExpanded.value },
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        Text(
                            text = "记录项",
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.titleSmall
                        )
                        // The arrow points up while expanded and down while collapsed, and its
                        // content description switches along with it.
                        Icon(
                            if (itemsExpanded.value) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
                            if (itemsExpanded.value) "收起" else "展开",
                            modifier = Modifier.size(20.dp),
                            tint = AppColors.muted
                        )
                    }
                    // Edit passes straight to the caller's callback and changes no state here.
                    TextButton(
                        onClick = onEditTrack,
                        contentPadding = PaddingValues(horizontal = 4.dp, vertical = 0.dp)
                    ) {
                        Text("编辑", color = accent, fontWeight = FontWeight.Medium)
                    }
                    // Delete only raises a pending flag. Confirming and removing the track is left
                    // to whatever observes trackPendingDelete.
                    TextButton(
                        onClick = { trackPendingDelete.value = true },
                        contentPadding = PaddingValues(horizontal = 4.dp, vertical = 0.dp)
                    ) {
                        Text("删除", color = AppColors.danger, fontWeight = FontWeight.Medium)
                    }
                    // Nothing here sets settingsVisible back to false, so closing settings is up
                    // to its observer.
                    TextButton(
                        onClick = { settingsVisible.value = true },
                        contentPadding = PaddingValues(horizontal = 4.dp, vertical = 0.dp)
                    ) {
                        Text("设置", color = accent, fontWeight = FontWeight.Medium)
                    }
                }
                // When collapsed, the chips are not composed at all rather than just hidden.
                if (itemsExpanded.value) {
                    FlowChipGroup {
                        // ALL_FIELDS re-sorts track.items on each access, here once per
                        // recomposition of this block. sortedBy is stable, so items with equal
                        // sortOrder keep their list order. No rename callback is passed to the
                        // chips.
                        ALL_FIELDS.forEach { field ->
                            FieldChip(
                                field = field,
                                display = fieldDisplayName(track, field),
                                accent = accent,
                                onRename = null,
                                modifier = Modifier.fillMaxWidth()
                            )
                        }
                    }
                }
            }
        }
    }
}
