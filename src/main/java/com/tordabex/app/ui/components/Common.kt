/*
 * Shared Compose building blocks for the app's screens. The button, chip and clickable wrappers
 * send every click through withHaptic, so a light haptic tick fires just before the caller's
 * handler. The layout pieces are a page background, glass cards, stat tiles, section headings,
 * empty and loading boxes and a bottom save bar, all coloured from AppColors and the Material
 * theme. The chip wrappers nest: FlowFilterChip calls AppFilterChip, which calls HapticFilterChip,
 * which calls FilterChip. The Modifier extensions use composed, so each modified element can read
 * composition locals and remember its own state.
 */
package com.tordabex.app.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SelectableChipColors
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.tordabex.app.ui.theme.AppColors
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Wraps a click so that it first gives a light haptic tick. */
@Composable
private fun withHaptic(onClick: () -> Unit): () -> Unit {
    // The haptic handle is read while composing, because the returned lambda runs later on click
    // and cannot read composition locals. That is why withHaptic must be called from a composable
    // or composed context.
    val haptic = LocalHapticFeedback.current
    return {
        // The tick is sent before onClick runs, so it is felt before whatever the handler does,
        // such as navigating away.
        haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
        onClick()
    }
}

@Composable
fun HapticTextButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    colors: ButtonColors = ButtonDefaults.textButtonColors(),
    content: @Composable RowScope.() -> Unit,
) {
    // Every parameter passes through unchanged; only onClick is wrapped.
    TextButton(onClick = withHaptic(onClick), modifier = modifier, enabled = enabled, colors = colors, content = content)
}

@Composable
fun HapticIconButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable () -> Unit,
) {
    // This wrapper takes no colors, so the icon button keeps the Material defaults.
    IconButton(onClick = withHaptic(onClick), modifier = modifier, enabled = enabled, content = content)
}

@Composable
fun HapticButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    colors: ButtonColors = ButtonDefaults.buttonColors(),
    content: @Composable RowScope.() -> Unit,
) {
    // The default colours come from buttonColors; FormBottomSaveBar overrides only the container
    // colour.
    Button(onClick = withHaptic(onClick), modifier = modifier, enabled = enabled, colors = colors, content = content)
}

@Composable
fun HapticOutlinedButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable RowScope.() -> Unit,
) {
    // No colors parameter is exposed here, so outlined buttons always use the theme defaults.
    OutlinedButton(onClick = withHaptic(onClick), modifier = modifier, enabled = enabled, content = content)
}

@Composable
fun HapticFilterChip(
    selected: Boolean,
    onClick: () -> Unit,
    label: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    colors: SelectableChipColors = FilterChipDefaults.filterChipColors(),
) {
    // The chip does not toggle itself: the caller owns selected and must change it in onClick.
    FilterChip(
        selected = selected,
        onClick = withHaptic(onClick),
        label = label,
        modifier = modifier,
        enabled = enabled,
        colors = colors,
    )
}

/** A filter chip in the app accent: tinted container and accent label when selected. */
@Composable
fun AppFilterChip(
    selected: Boolean,
    onClick: () -> Unit,
    label: @Composable () -> Unit,
    modifier: Modifier = Modifier,
) {
    // A 16% alpha on the accent gives a faint selected tint; unselected colours stay at the
    // FilterChip defaults.
    HapticFilterChip(
        selected = selected,
        onClick = onClick,
        label = label,
        modifier = modifier,
        colors = FilterChipDefaults.filterChipColors(
            selectedContainerColor = AppColors.accent.copy(alpha = 0.16f),
            selectedLabelColor = AppColors.accent,
        ),
    )
}

/** The chip laid out inside a [FlowChipGroup]. */
@Composable
fun FlowFilterChip(
    selected: Boolean,
    onClick: () -> Unit,
    label: @Composable () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Delegates unchanged, so a flow chip looks and behaves exactly like an AppFilterChip.
    AppFilterChip(selected = selected, onClick = onClick, label = label, modifier = modifier)
}

/** Chips that wrap onto new lines, 8dp apart both ways. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun FlowChipGroup(
    modifier: Modifier = Modifier,
    content: @Composable FlowRowScope.() -> Unit,
) {
    // fillMaxWidth is appended after the caller's modifier, so chips wrap at the parent's full
    // width even when the caller sets no width.
    FlowRow(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        content = content,
    )
}

/**
 * composed is required here because withHaptic reads LocalHapticFeedback, which a plain Modifier
 * factory cannot reach.
 */
fun Modifier.clickableWithHaptic(enabled: Boolean = true, onClick: () -> Unit): Modifier = composed {
    clickable(enabled = enabled, onClick = withHaptic(onClick))
}

/**
 * Scrolls the field into view when it gains focus. The request waits for the keyboard to open,
 * since the visible area shrinks only then.
 */
@OptIn(ExperimentalFoundationApi::class)
fun Modifier.bringIntoViewOnFocus(): Modifier = composed {
    // The requester is remembered per element, so bringIntoView scrolls this exact field and not
    // another one.
    val requester = remember { BringIntoViewRequester() }
    val scope = rememberCoroutineScope()
    // onFocusEvent fires on every focus change; only gaining focus starts a scroll.
    bringIntoViewRequester(requester).onFocusEvent { state ->
        if (state.isFocused) {
            // Each focus gain starts its own coroutine. The remembered scope cancels them all when
            // the element leaves composition.
            scope.launch {
                // A fixed 300 ms wait, not tied to the keyboard's actual animation.
                delay(300)
                requester.bringIntoView()
            }
        }
    }
}

/** Full-size page background in the theme's screen gradient. */
@Composable
fun AppBackground(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // The caller's modifier is applied first, then fillMaxSize and the gradient, so the background
    // always covers the full area that is given.
    Box(modifier = modifier.fillMaxSize().background(AppColors.screenBackground)) {
        content()
    }
}

/** A glass card of the module pages: 16dp inner padding, thin outline. */
@Composable
fun ModuleCard(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The surface colour uses the glass alpha, so the page gradient shows through. contentColor
    // sets the default text colour for everything inside the card.
    Surface(
        modifier = modifier,
        shape = MaterialTheme.shapes.medium,
        color = MaterialTheme.colorScheme.surface.copy(alpha = AppColors.surfaceGlassAlpha),
        contentColor = AppColors.textPrimary,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
    ) {
        // The padding sits inside the Surface, so the outline wraps the padded content.
        Column(modifier = Modifier.fillMaxWidth().padding(16.dp), content = content)
    }
}

/** A small labelled figure. A null [color] keeps the primary text color. */
@Composable
fun StatCard(
    title: String,
    value: String,
    modifier: Modifier = Modifier,
    color: Color? = null,
    accentColor: Color = AppColors.accent,
) {
    // The accent at 8% alpha only tints the tile; color affects only the value text.
    Surface(
        modifier = modifier,
        shape = MaterialTheme.shapes.small,
        color = accentColor.copy(alpha = 0.08f),
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // The title is clipped at one line with the default overflow, while the value below
            // ends in an ellipsis.
            Text(title, style = MaterialTheme.typography.labelMedium, color = AppColors.textSecondary, maxLines = 1)
            Text(
                value,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
                color = color ?: AppColors.textPrimary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/** A section heading with an optional action at its end. */
@Composable
fun SectionTitle(
    title: String,
    modifier: Modifier = Modifier,
    action: (@Composable () -> Unit)? = null,
) {
    // SpaceBetween pushes the action to the far end; without an action, the title sits alone at
    // the start.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        // A null action draws nothing.
        action?.invoke()
    }
}

/** Centered muted hint for an empty list. */
@Composable
fun EmptyBox(text: String, modifier: Modifier = Modifier) {
    // The 32dp vertical padding gives the hint some height even inside a list item.
    Box(modifier = modifier.fillMaxWidth().padding(vertical = 32.dp), contentAlignment = Alignment.Center) {
        Text(text, color = AppColors.muted, style = MaterialTheme.typography.bodyMedium)
    }
}

/** Full-size spinner for a first load. */
@Composable
fun LoadingBox(modifier: Modifier = Modifier) {
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = AppColors.accent)
    }
}

/**
 * Full-width save button at the bottom of a form, clear of the navigation bar. It is off while
 * [saving] or when not [enabled], and shows a spinner while saving.
 */
@Composable
fun FormBottomSaveBar(
    saving: Boolean,
    enabled: Boolean,
    accent: Color,
    onSave: () -> Unit,
    text: String = "保存",
) {
    // Modifier order matters here: the navigation-bar inset and the 16/12dp padding sit outside
    // the 48dp height, so the visible button is 48dp tall and inset from the screen edges.
    HapticButton(
        onClick = onSave,
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(horizontal = 16.dp, vertical = 12.dp)
            .height(48.dp),
        enabled = enabled && !saving,
        colors = ButtonDefaults.buttonColors(containerColor = accent),
    ) {
        // The button is disabled while saving, so the white spinner shows on a button that cannot
        // fire onSave a second time.
        if (saving) {
            CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp, color = Color.White)
        } else {
            Text(text)
        }
    }
}
