/*
 * Builds the visible list of home-screen app modules and a settings card where the user reorders
 * them and shows or hides them. A layout (an order plus a hidden set) is merged with the built-in
 * APP_MODULES catalogue and with the per-module access flags and names the server reports.
 * resolveHomeModules drops hidden modules, while the customize section keeps them listed so their
 * switch can turn them back on. Every edit in the card goes through persist, which updates Compose
 * state and SettingsStore first, then pushes the layout to the server and adopts the layout it
 * returns. Reordering moves only modules that are listed and leaves other ids in their slots.
 */
package com.tordabex.app.ui.home

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.tordabex.app.data.AppRepository
import com.tordabex.app.data.HomeLayoutSync
import com.tordabex.app.data.HomeModuleLayout
import com.tordabex.app.data.SettingsStore
import com.tordabex.app.ui.components.HapticIconButton
import com.tordabex.app.ui.components.ModuleCard
import com.tordabex.app.ui.theme.AppColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Walks layout.order, so the result keeps the user's order. Ids that are not in APP_MODULES are
 * dropped, and every module returned is marked available.
 */
fun resolveHomeModules(
    layout: HomeModuleLayout,
    moduleAccess: Map<String, Boolean>,
    moduleNames: Map<String, String>,
): List<AppModule> =
    layout.order.mapNotNull { id ->
        val base = APP_MODULES.find { it.id == id } ?: return@mapNotNull null
        // An id the server did not report counts as allowed, so an empty access map, as after a
        // failed fetch, filters nothing out.
        val allowed = moduleAccess[id] ?: true
        if (!allowed || id in layout.hidden) return@mapNotNull null
        base.copy(
            label = resolveModuleLabel(moduleId = id, remoteName = moduleNames[id], fallback = base.label),
            available = true,
        )
    }

/**
 * Uses a non-blank remote name, otherwise the fallback. For example, a remote name of " " or null
 * gives the built-in label, and "Docs" gives "Docs".
 */
fun resolveModuleLabel(moduleId: String, remoteName: String?, fallback: String): String {
    // The files module keeps its local label when the server sends the generic name.
    if (moduleId == "files" && (remoteName.isNullOrBlank() || remoteName == "文件管理")) {
        return fallback
    }
    return remoteName?.takeIf { it.isNotBlank() } ?: fallback
}

/**
 * Moves one entry among the ids in availableIds, with both indices counted inside that subset.
 * Example: order [a,x,b,c] with available {a,b,c}, from 2 to 1, gives a subset of [a,c,b] and a
 * result of [a,x,c,b], so x keeps its slot.
 */
fun moveAvailableModule(
    order: List<String>,
    availableIds: Set<String>,
    fromIndex: Int,
    toIndex: Int,
): List<String> {
    val availableOrder = order.filter { it in availableIds }.toMutableList()
    // Any index outside the subset, such as moving the first entry up to -1, returns the original
    // order unchanged.
    if (fromIndex !in availableOrder.indices || toIndex !in availableOrder.indices) {
        return order
    }
    availableOrder.add(toIndex, availableOrder.removeAt(fromIndex))
    // Fills the slots that held available ids in turn from the rearranged subset. The counter only
    // advances on those slots.
    var availableIndex = 0
    return order.map { id ->
        if (id in availableIds) availableOrder[availableIndex++] else id
    }
}

/**
 * Loads the layout and server module data once, then renders one row per allowed module with move
 * and visibility controls. The optional callback runs after each local change and again after the
 * server's reply.
 */
@Composable
fun HomeModuleCustomizeSection(
    onLayoutChanged: () -> Unit = {},
) {
    val context = LocalContext.current
    val store = remember { SettingsStore(context) }
    val scope = rememberCoroutineScope()
    // The stored layout is the starting value until the server sync below replaces it.
    var layout by remember { mutableStateOf(store.getHomeModuleLayout()) }
    var moduleAccess by remember { mutableStateOf(emptyMap<String, Boolean>()) }
    var moduleNames by remember { mutableStateOf(emptyMap<String, String>()) }
    var loading by remember { mutableStateOf(true) }

    // The Unit key means this runs once each time the section enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        loading = true
        try {
            layout = HomeLayoutSync.syncFromServer(context)
            val serverModules = AppRepository(context).appModules()
            moduleAccess = serverModules.associate { it.id to it.available }
            moduleNames = serverModules.mapNotNull { module ->
                module.name?.takeIf { it.isNotBlank() }?.let { module.id to it }
            }.toMap()
        } catch (e: Exception) {
            // On any failure the maps are cleared, so every catalogue module counts as allowed and
            // shows its built-in label. The layout reverts to the stored copy even if the sync had
            // already succeeded before a later step threw.
            moduleAccess = emptyMap()
            moduleNames = emptyMap()
            layout = store.getHomeModuleLayout()
        } finally {
            loading = false
        }
    }

    // Unlike resolveHomeModules, hidden modules stay in this list so they can be switched back on.
    // Only ids the server denies or the catalogue lacks are left out, and the list is rebuilt when
    // any of the three keys change.
    val displayModules = remember(layout, moduleAccess, moduleNames) {
        layout.order.mapNotNull { id ->
            val base = APP_MODULES.find { it.id == id } ?: return@mapNotNull null
            val allowed = moduleAccess[id] ?: true
            if (!allowed) null else base.copy(
                label = resolveModuleLabel(moduleId = id, remoteName = moduleNames[id], fallback = base.label),
            )
        }
    }
    // Passed to moveAvailableModule so that row indexes match positions in the filtered order. Ids
    // the server denies keep their place in layout.order.
    val displayIds = remember(displayModules) { displayModules.map { it.id }.toSet() }

    ModuleCard {
        Column(
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text("应用入口", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            Text(
                "自定义首页应用卡片的显示与顺序。服务端未开放的应用不会出现。",
                style = MaterialTheme.typography.bodySmall,
                color = AppColors.muted,
            )
            if (loading) {
                Text("加载模块列表…", style = MaterialTheme.typography.bodySmall, color = AppColors.muted)
            } else if (displayModules.isEmpty()) {
                Text("当前没有可配置的应用。", style = MaterialTheme.typography.bodySmall, color = AppColors.muted)
            } else {
                // Each lambda reads layout at the time of the click, so consecutive edits build on
                // the latest state.
                displayModules.forEachIndexed { index, module ->
                    LayoutToggleRow(
                        title = module.label,
                        description = module.description,
                        icon = module.icon,
                        accentModuleId = module.id,
                        visible = module.id !in layout.hidden,
                        canMoveUp = index > 0,
                        canMoveDown = index < displayModules.lastIndex,
                        onMoveUp = {
                            val nextOrder = moveAvailableModule(layout.order, displayIds, index, index - 1)
                            persist(store, onLayoutChanged, scope, { layout = it }, context, layout.copy(order = nextOrder))
                        },
                        onMoveDown = {
                            val nextOrder = moveAvailableModule(layout.order, displayIds, index, index + 1)
                            persist(store, onLayoutChanged, scope, { layout = it }, context, layout.copy(order = nextOrder))
                        },
                        onVisibleChange = { visible ->
                            persist(
                                store,
                                onLayoutChanged,
                                scope,
                                { layout = it },
                                context,
                                HomeModuleLayouts.setModuleVisible(layout, module.id, visible),
                            )
                        },
                    )
                }
            }
        }
    }
}

object HomeModuleLayouts {
    /** Shows or hides one module; the order stays as it is. */
    fun setModuleVisible(layout: HomeModuleLayout, id: String, visible: Boolean): HomeModuleLayout =
        layout.copy(hidden = if (visible) layout.hidden - id else layout.hidden + id)
}

// Applies the layout locally at once, then replaces it with the server's answer.
private fun persist(
    store: SettingsStore,
    onLayoutChanged: () -> Unit,
    scope: CoroutineScope,
    onLayout: (HomeModuleLayout) -> Unit,
    context: Context,
    next: HomeModuleLayout,
) {
    // State goes first so the row moves or toggles at once. The store write keeps the change on
    // the device even if the server push never finishes.
    onLayout(next)
    store.setHomeModuleLayout(next)
    onLayoutChanged()
    // The push runs in the composable's scope, so leaving the screen cancels it. The returned
    // layout then overwrites the local one, and onLayoutChanged fires a second time.
    scope.launch {
        val saved = HomeLayoutSync.pushToServer(context, next)
        onLayout(saved)
        onLayoutChanged()
    }
}

@Composable
private fun LayoutToggleRow(
    title: String,
    description: String,
    icon: ImageVector,
    accentModuleId: String,
    visible: Boolean,
    canMoveUp: Boolean,
    canMoveDown: Boolean,
    onMoveUp: () -> Unit,
    onMoveDown: () -> Unit,
    onVisibleChange: (Boolean) -> Unit,
) {
    // The accent colour tints the icon and, at 20% alpha, the row border.
    val accent = AppColors.moduleAccent(accentModuleId)
    // The background is more transparent in dark theme (0.35) than in light theme (0.55).
    Surface(
        shape = MaterialTheme.shapes.small,
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = if (AppColors.isDark()) 0.35f else 0.55f),
        border = BorderStroke(1.dp, accent.copy(alpha = 0.2f)),
    ) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        modifier = Modifier
                            .size(28.dp)
                            .clip(CircleShape)
                            .background(AppColors.moduleGradient(accentModuleId)),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(icon, contentDescription = null, tint = accent, modifier = Modifier.size(16.dp))
                    }
                    Text(title, style = MaterialTheme.typography.titleSmall, color = AppColors.textPrimary)
                }
                // The start padding of 36 dp is the 28 dp icon circle plus the 8 dp row spacing,
                // so the description lines up under the title.
                Text(
                    description,
                    style = MaterialTheme.typography.labelSmall,
                    color = AppColors.muted,
                    modifier = Modifier.padding(start = 36.dp, top = 2.dp),
                )
            }
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                // The enabled flags come from the caller: the first row cannot move up and the
                // last cannot move down, which keeps moveAvailableModule's indices in range.
                HapticIconButton(onClick = onMoveUp, enabled = canMoveUp) {
                    Icon(Icons.Default.ArrowUpward, contentDescription = "上移", modifier = Modifier.size(18.dp))
                }
                HapticIconButton(onClick = onMoveDown, enabled = canMoveDown) {
                    Icon(Icons.Default.ArrowDownward, contentDescription = "下移", modifier = Modifier.size(18.dp))
                }
            }
            // The switch only reports the new value. The row shows whatever visible state the
            // caller passes back after persist updates the layout.
            Switch(checked = visible, onCheckedChange = onVisibleChange)
        }
    }
}
