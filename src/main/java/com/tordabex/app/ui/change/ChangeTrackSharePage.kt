/*
 * Renders a full-screen page for creating and managing public shares of one change track. The user
 * picks which item definitions to expose and an expiry, then either gets a link, which is copied
 * and offered through the system share sheet, or a poster bitmap that is previewed in a dialog.
 * All server work goes through the callback parameters, each reporting a result or an error
 * string, and the page updates its Compose state inside those callbacks. The share list loads when
 * the page opens for a track and again after each successful create, while toggles and deletes
 * patch the in-memory list instead of reloading.
 */
package com.tordabex.app.ui.change

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.tordabex.app.R
import com.tordabex.app.data.model.ChangeItemDef
import com.tordabex.app.data.model.ChangeRecord
import com.tordabex.app.data.model.ChangeTrack
import com.tordabex.app.data.model.ChangeTrackShareItem
import com.tordabex.app.data.model.CreateChangeTrackShareResponse
import com.tordabex.app.share.ChangeSharePosterData
import com.tordabex.app.share.ChangeSharePosterHelper
import com.tordabex.app.share.SharePosterHelper
import com.tordabex.app.ui.components.HapticTextButton
import com.tordabex.app.ui.theme.AppColors
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/** 生成分享页：选择分享字段与有效期，生成公开链接或分享海报，并管理已生成的分享 */
@Composable
fun ChangeTrackSharePage(
    track: ChangeTrack,
    records: List<ChangeRecord>,
    accent: Color,
    onDismiss: () -> Unit,
    onCreateShare: (List<String>, String, Int?, (CreateChangeTrackShareResponse?, String?) -> Unit) -> Unit,
    onListShares: ((List<ChangeTrackShareItem>?, String?) -> Unit) -> Unit,
    onUpdateShareAccess: (String, String, Boolean, (ChangeTrackShareItem?, String?) -> Unit) -> Unit,
    onDeleteShare: (String, String, (String?) -> Unit) -> Unit
) {
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    // Scope tied to this composition, used to build posters from create callbacks and from history
    // card clicks.
    val scope = rememberCoroutineScope()
    // The track's item definitions; their ids are what selectedFields holds and what onCreateShare
    // receives.
    val fieldOptions = track.items
    val resetKey = "${track.id}"
    // Starts with every field selected; keyed on resetKey so a different track id rebuilds the set
    // from that track's items.
    var selectedFields by remember(resetKey) { mutableStateOf(fieldOptions.map { it.id }.toSet()) }
    // Holds one of the five unit strings offered in the expiry row; "permanent" means no expiry
    // value is sent.
    var expireUnit by remember { mutableStateOf("permanent") }
    // Raw slider float shared by all units and clamped only when read, so switching from minute at
    // 45 to hour displays and sends 24.
    var expireValue by remember { mutableFloatStateOf(1f) }
    var generating by remember { mutableStateOf(false) }
    var createError by remember { mutableStateOf<String?>(null) }
    var copiedUrl by remember { mutableStateOf<String?>(null) }
    var posterPreview by remember { mutableStateOf<Bitmap?>(null) }
    // Remembers which button started the pending request so only that button shows the progress
    // text.
    var pendingMode by remember { mutableStateOf<String?>(null) }
    var shareHistory by remember { mutableStateOf<List<ChangeTrackShareItem>>(emptyList()) }
    var historyLoading by remember { mutableStateOf(true) }
    var historyError by remember { mutableStateOf<String?>(null) }
    // id1 of the share with a toggle or delete in flight; every card whose id1 matches disables
    // its buttons.
    var accessBusyShareId by remember { mutableStateOf<String?>(null) }
    // A non-null value opens the delete confirmation dialog for that share.
    var deleteTargetShare by remember { mutableStateOf<ChangeTrackShareItem?>(null) }

    // Marks the list as loading and clears any earlier error before asking onListShares for fresh
    // rows.
    fun reloadShareHistory() {
        historyLoading = true
        historyError = null
        onListShares { rows, err ->
            historyLoading = false
            // On error the previous shareHistory is kept but not shown, because the error branch
            // below is checked before the list; null rows count as an empty list.
            if (err != null) historyError = err else shareHistory = rows ?: emptyList()
        }
    }

    // mode 为 "link" 时复制并分享链接，否则生成分享海报
    fun createAndShare(mode: String) {
        // Returns early so a second tap cannot start a parallel create while one is pending.
        if (generating) return
        // An empty selection is rejected locally and onCreateShare is never called.
        if (selectedFields.isEmpty()) {
            createError = "请至少选择一个分享字段"
            return
        }
        createError = null
        generating = true
        pendingMode = mode
        // Null for permanent, otherwise the rounded and clamped integer, for example day with the
        // slider at 12.6 gives 13.
        val expireVal = currentExpireValue(expireUnit, expireValue)
        onCreateShare(selectedFields.toList(), expireUnit, expireVal) { res, err ->
            generating = false
            if (err == null && res != null) {
                // Builds the full public URL from the path returned by the server and keeps it in
                // copiedUrl for display under the buttons.
                val url = buildShareUrl(context, res.sharePath)
                copiedUrl = url
                // Reloads so the new share appears in the history list.
                reloadShareHistory()
                if (mode == "link") {
                    // The URL goes to the clipboard before the chooser opens, so it stays
                    // available even if the chooser is cancelled.
                    clipboard.setText(AnnotatedString(url))
                    val intent = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        putExtra(Intent.EXTRA_TEXT, url)
                    }
                    context.startActivity(Intent.createChooser(intent, "分享链接"))
                } else {
                    // The poster dialog appears once posterPreview is set; the expiry label here
                    // is recomputed from expireUnit and expireValue as they stand when the
                    // callback runs.
                    scope.launch {
                        posterPreview = ChangeSharePosterHelper.buildPoster(
                            context,
                            ChangeSharePosterData(
                                url = url,
                                modeLabel = ChangeSharePosterHelper.defaultModeLabel(selectedFields.toList()),
                                expireLabel = ChangeSharePosterHelper.expireLabel(
                                    expireUnit,
                                    currentExpireValue(expireUnit, expireValue)
                                ),
                                trackName = track.name,
                                recordCount = records.size,
                                imageUrl = firstShareImageUrl(fieldOptions, records, selectedFields)
                            )
                        )
                    }
                }
            } else {
                // Fallback message for a callback that reports neither an error nor a response.
                createError = err ?: "创建分享失败"
            }
        }
    }

    // Runs on first composition and again whenever track.id changes.
    LaunchedEffect(track.id) {
        reloadShareHistory()
    }
    // System back dismisses the page just like the Return button in the top bar.
    BackHandler(onBack = onDismiss)

    Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background
    ) {
        Scaffold(
            containerColor = Color.Transparent,
            topBar = {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 8.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    HapticTextButton(onClick = onDismiss) {
                        Text("返回")
                    }
                    Text(
                        "生成分享",
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
        ) { innerPadding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Text(
                    "分享字段",
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold,
                    color = AppColors.textPrimary
                )
                // One checkbox per field; each change replaces the set with a new one containing
                // or lacking def.id, so Compose sees the new state.
                fieldOptions.forEach { def ->
                    val checked = def.id in selectedFields
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Checkbox(
                            checked = checked,
                            onCheckedChange = { on ->
                                selectedFields = if (on) selectedFields + def.id else selectedFields - def.id
                            },
                            colors = CheckboxDefaults.colors(checkedColor = accent)
                        )
                        Text(def.name, style = MaterialTheme.typography.bodyMedium, color = AppColors.textPrimary)
                    }
                }

                Text(
                    "有效期",
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold,
                    color = AppColors.textPrimary
                )
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // Buttons appear in this order; the else branch labels "month".
                    listOf("permanent", "minute", "hour", "day", "month").forEach { unit ->
                        val label = when (unit) {
                            "permanent" -> "永久"
                            "minute" -> "分钟"
                            "hour" -> "小时"
                            "day" -> "天"
                            else -> "月"
                        }
                        // Choosing a unit keeps expireValue as it is; only the display and the
                        // request clamp it to the new range.
                        HapticTextButton(onClick = { expireUnit = unit }) {
                            Text(
                                label,
                                color = if (expireUnit == unit) accent else AppColors.muted,
                                fontWeight = if (expireUnit == unit) FontWeight.SemiBold else null
                            )
                        }
                    }
                }
                // The slider appears only for timed units.
                if (expireUnit != "permanent") {
                    val range = expireValueRange(expireUnit)
                    // The stored value is coerced only for display here, and onValueChange writes
                    // back what the slider reports.
                    Slider(
                        value = expireValue.coerceIn(range),
                        onValueChange = { expireValue = it },
                        valueRange = range,
                        colors = SliderDefaults.colors(thumbColor = accent, activeTrackColor = accent)
                    )
                }
                // Uses the same rounding as the create request, so the label matches what will be
                // sent, including the permanent case.
                Text(
                    ChangeSharePosterHelper.expireLabel(expireUnit, currentExpireValue(expireUnit, expireValue)),
                    style = MaterialTheme.typography.bodySmall,
                    color = AppColors.muted
                )

                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Both buttons are disabled while any create is running.
                    HapticTextButton(onClick = { createAndShare("link") }, enabled = !generating) {
                        Text(
                            if (generating && pendingMode == "link") "生成中…" else "复制并分享链接",
                            color = accent,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                    HapticTextButton(onClick = { createAndShare("poster") }, enabled = !generating) {
                        Text(
                            if (generating && pendingMode == "poster") "生成中…" else "生成分享海报",
                            color = accent,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }
                createError?.let {
                    Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
                }
                // Shows the most recent successfully created URL until another create succeeds.
                copiedUrl?.let {
                    Text(it, style = MaterialTheme.typography.bodySmall, color = AppColors.muted)
                }

                Text(
                    "分享记录",
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold,
                    color = AppColors.textPrimary
                )
                // Copied into a local val so the when branch can smart-cast it, which a delegated
                // state property does not allow.
                val historyErr = historyError
                // Priority is loading, then error, then empty, then the list; an error from a
                // toggle or delete also lands here and hides the list until the next reload.
                when {
                    historyLoading -> Text(
                        "加载中…",
                        style = MaterialTheme.typography.bodySmall,
                        color = AppColors.muted
                    )
                    historyErr != null -> Text(
                        historyErr,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.error
                    )
                    shareHistory.isEmpty() -> Text(
                        "暂无分享记录",
                        style = MaterialTheme.typography.bodySmall,
                        color = AppColors.muted
                    )
                    else -> shareHistory.forEach { share ->
                        ShareHistoryCard(
                            item = share,
                            accent = accent,
                            busy = accessBusyShareId == share.id1,
                            onCopy = {
                                clipboard.setText(AnnotatedString(buildShareUrl(context, share.sharePath)))
                            },
                            onPoster = {
                                val url = buildShareUrl(context, share.sharePath)
                                scope.launch {
                                    // The expiry comes from the share itself, its expireLabel or
                                    // else one computed from its unit and value, while the mode
                                    // label and image come from the page's current selectedFields.
                                    posterPreview = ChangeSharePosterHelper.buildPoster(
                                        context,
                                        ChangeSharePosterData(
                                            url = url,
                                            modeLabel = ChangeSharePosterHelper.defaultModeLabel(selectedFields.toList()),
                                            expireLabel = share.expireLabel
                                                ?: ChangeSharePosterHelper.expireLabel(share.expireUnit, share.expireValue),
                                            trackName = track.name,
                                            recordCount = records.size,
                                            imageUrl = firstShareImageUrl(fieldOptions, records, selectedFields)
                                        )
                                    )
                                }
                            },
                            onToggleAccess = {
                                accessBusyShareId = share.id1
                                onUpdateShareAccess(share.id1, share.id2, share.status != "closed") { updated, err ->
                                    accessBusyShareId = null
                                    // On failure the message goes to historyError; on success only
                                    // the entry matching both id1 and id2 is replaced, and a null
                                    // result with no error leaves the list unchanged.
                                    if (err != null) {
                                        historyError = err
                                    } else if (updated != null) {
                                        shareHistory = shareHistory.map { if (it.id1 == updated.id1 && it.id2 == updated.id2) updated else it }
                                    }
                                }
                            },
                            onDelete = { deleteTargetShare = share }
                        )
                    }
                }
            }
        }
    }

    // Poster preview dialog; sharing passes the bitmap to the helper and then closes, and closing
    // discards the bitmap.
    posterPreview?.let { bmp ->
        AlertDialog(
            onDismissRequest = { posterPreview = null },
            confirmButton = {
                HapticTextButton(onClick = {
                    ChangeSharePosterHelper.sharePoster(context, bmp, track.name)
                    posterPreview = null
                }) {
                    Text("分享", color = accent, fontWeight = FontWeight.SemiBold)
                }
            },
            dismissButton = {
                HapticTextButton(onClick = { posterPreview = null }) {
                    Text("关闭")
                }
            },
            title = { Text("海报预览") },
            text = {
                Image(
                    bitmap = bmp.asImageBitmap(),
                    contentDescription = "分享海报",
                    modifier = Modifier.fillMaxWidth()
                )
            }
        )
    }

    // The target is cleared before onDeleteShare is called, so the dialog closes at once while the
    // card shows as busy.
    deleteTargetShare?.let { item ->
        AlertDialog(
            onDismissRequest = { deleteTargetShare = null },
            confirmButton = {
                HapticTextButton(onClick = {
                    accessBusyShareId = item.id1
                    deleteTargetShare = null
                    onDeleteShare(item.id1, item.id2) { err ->
                        accessBusyShareId = null
                        // A failure is shown through historyError; success removes the matching
                        // entry locally without a reload.
                        if (err != null) {
                            historyError = err
                        } else {
                            shareHistory = shareHistory.filterNot { it.id1 == item.id1 && it.id2 == item.id2 }
                        }
                    }
                }) {
                    Text("删除", color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = {
                HapticTextButton(onClick = { deleteTargetShare = null }) {
                    Text("取消")
                }
            },
            title = { Text("删除分享") },
            text = { Text("删除后该分享链接将无法访问，确定删除吗？") }
        )
    }
}

/**
 * Draws one share entry with its creation time, a status dot and label, an expiry summary and
 * action buttons chosen by status. Any status other than "closed" or "expired" counts as active
 * and shows copy, poster and a close toggle. A closed share shows only the reopen toggle and
 * delete, and an expired share shows no buttons at all. The parent passes in busy, which disables
 * every button on the card while an access change or delete for it is in flight.
 */
@Composable
private fun ShareHistoryCard(
    item: ChangeTrackShareItem,
    accent: Color,
    busy: Boolean,
    onCopy: () -> Unit,
    onPoster: () -> Unit,
    onToggleAccess: () -> Unit,
    onDelete: () -> Unit
) {
    val closed = item.status == "closed"
    val expired = item.status == "expired"
    val statusColor = if (!closed && !expired) {
        // Active shares whose label contains "永久" use the accent, other active shares a fixed
        // color, and closed or expired ones the error color.
        if (item.statusLabel.contains("永久")) accent else Color(0xFF16A34A)
    } else {
        MaterialTheme.colorScheme.error
    }
    val canUseLink = !closed && !expired
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.medium,
        color = MaterialTheme.colorScheme.surface.copy(alpha = if (AppColors.isDark()) 0.82f else 0.98f),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.18f))
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Falls back to a dash when createdAt is null or blank.
                Text(
                    formatShareInstant(item.createdAt) ?: "—",
                    modifier = Modifier.weight(1f),
                    color = AppColors.textPrimary,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    Box(
                        Modifier
                            .size(7.dp)
                            .clip(CircleShape)
                            .background(statusColor)
                    )
                    Text(
                        item.statusLabel,
                        color = statusColor,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
            // For example a null expireLabel with fieldCount 3 gives the computed expiry label
            // followed by " · 3 个字段"; a count of zero adds nothing.
            val summary = buildString {
                append(item.expireLabel ?: ChangeSharePosterHelper.expireLabel(item.expireUnit, item.expireValue))
                if (item.fieldCount > 0) {
                    append(" · ${item.fieldCount} 个字段")
                }
            }
            Text(
                summary,
                color = AppColors.muted,
                style = MaterialTheme.typography.labelSmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(2.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (canUseLink) {
                    HapticTextButton(onClick = onCopy, enabled = !busy) {
                        Text("复制链接", color = accent)
                    }
                    HapticTextButton(onClick = onPoster, enabled = !busy) {
                        Text("海报", color = accent)
                    }
                }
                // An expired share cannot be reopened or closed, so no toggle is shown. A closed
                // share shows "开启", which sends closed = false to reopen it.
                if (!expired) {
                    HapticTextButton(onClick = onToggleAccess, enabled = !busy) {
                        Text(
                            when {
                                // The busy text wins over the closed or open label while a request
                                // for this share is running.
                                busy -> "处理中…"
                                closed -> "开启"
                                else -> "关闭"
                            },
                            color = accent
                        )
                    }
                }
                if (closed) {
                    HapticTextButton(onClick = onDelete, enabled = !busy) {
                        Text("删除", color = MaterialTheme.colorScheme.error)
                    }
                }
            }
        }
    }
}

// 将 ISO 时间转为 "yyyy-MM-dd HH:mm" 形式展示
private fun formatShareInstant(raw: String?): String? {
    // Null or blank input yields null, which the caller replaces with a dash.
    if (raw.isNullOrBlank()) return null
    // Pure string editing with no time zone conversion: "YYYY-MM-DDThh:mm:ss.sssZ" loses the T and
    // Z and is cut to "YYYY-MM-DD hh:mm"; strings shorter than 16 characters are returned as they
    // are.
    var s = raw.replace('T', ' ').removeSuffix("Z")
    if (s.length >= 16) {
        s = s.substring(0, 16)
    }
    return s
}

/**
 * Slider bounds per unit; "permanent" and any unknown unit get the single-point range 1..1.
 */
internal fun expireValueRange(expireUnit: String): ClosedFloatingPointRange<Float> = when (expireUnit) {
    "minute" -> 1f..60f
    "hour" -> 1f..24f
    "day" -> 1f..30f
    "month" -> 1f..12f
    else -> 1f..1f
}

/**
 * Turns the slider float into the integer sent with a create request, or null for permanent.
 */
internal fun currentExpireValue(expireUnit: String, expireValue: Float): Int? {
    if (expireUnit == "permanent") return null
    val range = expireValueRange(expireUnit)
    // Rounds first, then clamps to the unit's integer bounds, for example hour with 30.4 rounds to
    // 30 and clamps to 24, while minute with 0.6 rounds to 1.
    return expireValue.roundToInt().coerceIn(range.start.roundToInt(), range.endInclusive.roundToInt())
}

/**
 * Chooses the image shown on a poster by scanning record values for the first usable media URL
 * among selected image fields.
 */
internal fun firstShareImageUrl(
    items: List<ChangeItemDef>,
    records: List<ChangeRecord>,
    selectedFields: Set<String>
): String? {
    // Only definitions whose itemType is "image" and that are currently selected can supply the
    // poster image.
    val imageFieldIds = items.filter { it.itemType == "image" && it.id in selectedFields }.map { it.id }.toSet()
    // With no selected image field the records are not scanned at all.
    if (imageFieldIds.isEmpty()) return null
    // Records and values are searched in list order. The first value belonging to a selected image
    // field that has a non-blank URL decides the result.
    records.forEach { record ->
        record.values.forEach { value ->
            if (value.itemDefId !in imageFieldIds) return@forEach
            /**
             * Prefers preview URLs, then full URLs, then small URLs, skipping blank entries. If
             * all of that value's lists are blank, later values are checked.
             */
            val url = value.mediaUrlsPreview.firstOrNull { it.isNotBlank() }
                ?: value.mediaUrls.firstOrNull { it.isNotBlank() }
                ?: value.mediaUrlsSmall.firstOrNull { it.isNotBlank() }
            if (url != null) return url
        }
    }
    // Reached when records is empty or no value of a selected image field has a non-blank URL.
    return null
}

/**
 * Builds the public page URL for a share path from the API base string and an optional configured
 * H5 base.
 */
internal fun buildShareUrl(context: Context, sharePath: String): String {
    val apiBase = context.getString(R.string.api_base_url)
    // If reading the first H5 resource throws, the second is tried; if both fail, null is passed
    // on to resolveH5BaseUrl together with the API base.
    val configuredH5 = runCatching { context.getString(R.string.h5_base_url) }.getOrNull()
        ?: runCatching { context.getString(R.string.change_share_h5_base_url) }.getOrNull()
    val h5Base = SharePosterHelper.resolveH5BaseUrl(apiBase, configuredH5)
    return SharePosterHelper.buildChangeShareUrl(h5Base, sharePath)
}
