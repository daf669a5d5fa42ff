package com.tordabex.app.ui.change

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import com.tordabex.app.data.media.ChangeMediaUploader
import com.tordabex.app.ui.components.HapticIconButton
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.tordabex.app.data.ChangeTrendPrefs
import com.tordabex.app.data.model.ChangeItemDef
import com.tordabex.app.data.model.ChangeRecord
import com.tordabex.app.domain.ChangeFormatters
import com.tordabex.app.ui.components.DateWheelSheet
import com.tordabex.app.ui.components.FlowChipGroup
import com.tordabex.app.ui.components.FormBottomSaveBar
import com.tordabex.app.ui.components.HapticFilterChip
import com.tordabex.app.ui.components.HapticTextButton
import com.tordabex.app.ui.components.showSoftToast
import com.tordabex.app.ui.theme.AppColors
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.CoroutineScope

/** What the page holds for one item: the typed text, or the media slots of an image item. */
internal class ChangeRecordField(val item: ChangeItemDef, val text: MutableState<String>, val slots: SnapshotStateList<ChangeImageSlot>)

private fun recordFields(items: List<ChangeItemDef>, record: ChangeRecord?): List<ChangeRecordField> =
    items.sortedBy { it.sortOrder }.map { item ->
        val v = record?.values?.find { it.itemDefId == item.id }
        val text = when {
            record == null -> item.defaultValue.orEmpty().let {
                if (item.itemType == "multi_select") ChangeFormatters.encodeMultiSelectValues(ChangeFormatters.parseMultiSelectValues(it)).orEmpty() else it
            }
            item.itemType == "number" -> v?.numberValue?.let { ChangeFormatters.formatNumber(it) }.orEmpty()
            else -> v?.textValue.orEmpty()
        }
        val slots = mutableStateListOf<ChangeImageSlot>()
        v?.mediaIds?.forEachIndexed { i, id -> slots.add(ChangeImageSlot.Existing(id, v.mediaUrlsSmall.getOrNull(i) ?: v.mediaUrls.getOrNull(i))) }
        ChangeRecordField(item, mutableStateOf(text), slots)
    }

/** The values to save: numbers parsed, texts trimmed, multi-select as a JSON list, images by their media ids. */
internal fun recordValueInputs(fields: List<ChangeRecordField>): List<ChangeValueInput> = fields.mapNotNull { f ->
    val t = f.text.value.trim()
    when (f.item.itemType) {
        "number" -> t.toDoubleOrNull()?.let { ChangeValueInput(f.item.id, "number", numberValue = it) }
        "image" -> f.slots.filterIsInstance<ChangeImageSlot.Existing>().map { it.mediaId }.takeIf { it.isNotEmpty() }
            ?.let { ChangeValueInput(f.item.id, "image", mediaIds = it) }
        else -> t.ifEmpty { null }?.let { ChangeValueInput(f.item.id, f.item.itemType, textValue = it) }
    }
}

/** Adds or edits a record: its date and one value per item; an edited record steps to its neighbours. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChangeRecordPage(snackbarHostState: SnackbarHostState, state: ChangeUiState, vm: ChangeViewModel, scope: CoroutineScope) {
    val track = state.recordTrack ?: state.detailTrack
    val editing = state.recordEditing
    val accent = AppColors.changeAccent
    val key = state.recordSessionId
    val date = remember(key) { mutableStateOf(editing?.recordDate ?: LocalDate.now(ZoneId.of("Asia/Shanghai")).toString()) }
    val fields = remember(key) { recordFields(track?.items.orEmpty(), editing) }
    val pickDate = remember(key) { mutableStateOf(false) }
    val records = state.detailRecords
    val at = editing?.let { e -> records.indexOfFirst { it.id == e.id } } ?: -1
    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        topBar = {
            TopAppBar(
                title = { ChangeRecordPageTitle(editing) },
                navigationIcon = { ChangeRecordPageCloseButton { vm.closeRecord() } },
                actions = {
                    // The list is newest first: "previous" is the older record.
                    if (at >= 0) {
                        HapticTextButton(onClick = { vm.openEditRecord(records[at + 1]) }, enabled = at < records.lastIndex) { Text("上一条") }
                        HapticTextButton(onClick = { vm.openEditRecord(records[at - 1]) }, enabled = at > 0) { Text("下一条") }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
            )
        },
        bottomBar = {
            FormBottomSaveBar(state.recordSaving, track != null && fields.none { f -> f.slots.any { it is ChangeImageSlot.Uploading } }, accent, {
                vm.saveRecord(state.recordSessionId, date.value, recordValueInputs(fields)) { err ->
                    if (err != null) showSoftToast(scope, snackbarHostState, err) else vm.closeRecord()
                }
            })
        },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row {
                Text("日期", Modifier.weight(1f).padding(top = 12.dp), fontWeight = FontWeight.Medium)
                HapticTextButton(onClick = { pickDate.value = true }) { Text(date.value, color = accent) }
            }
            fields.forEach { f -> ChangeRecordFieldInput(f, accent) }
            if (editing != null) {
                HapticTextButton(onClick = {
                    vm.deleteRecord(editing.id) { err -> if (err != null) showSoftToast(scope, snackbarHostState, err) else vm.closeRecord() }
                }, modifier = Modifier.fillMaxWidth()) { Text("删除记录", color = AppColors.danger) }
            }
        }
    }
    if (pickDate.value) {
        DateWheelSheet(
            initialDate = ChangeTrendPrefs.parseDate(date.value) ?: LocalDate.now(),
            onDismiss = { pickDate.value = false },
            onConfirm = { date.value = it.toString(); pickDate.value = false },
        )
    }
}

@Composable
private fun ChangeRecordFieldInput(f: ChangeRecordField, accent: Color) {
    val item = f.item
    val label = listOfNotNull(item.name, item.unit?.ifBlank { null }).joinToString(" · ")
    when (item.itemType) {
        "number", "text_line", "text" -> OutlinedTextField(
            value = f.text.value,
            onValueChange = { f.text.value = if (item.itemType == "number") sanitizeChangeNumberInput(it) else it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(label) },
            supportingText = ChangeFormatters.formatNormalRange(item.normalMin, item.normalMax)?.let { { Text(it) } },
            singleLine = item.itemType != "text",
            minLines = if (item.itemType == "text") 3 else 1,
            keyboardOptions = if (item.itemType == "number") KeyboardOptions(keyboardType = KeyboardType.Decimal) else KeyboardOptions.Default,
        )
        "select" -> Column {
            Text(label, fontWeight = FontWeight.Medium)
            FlowChipGroup {
                item.options.orEmpty().forEach { opt ->
                    HapticFilterChip(
                        selected = f.text.value == opt,
                        onClick = { f.text.value = if (f.text.value == opt) "" else opt },
                        label = { Text(opt) },
                    )
                }
            }
        }
        "multi_select" -> Column {
            Text(label, fontWeight = FontWeight.Medium)
            val selected = ChangeFormatters.parseMultiSelectValues(f.text.value).toMutableSet()
            FlowChipGroup { MultiSelectOptionChips(item.options.orEmpty(), selected, f.text)() }
        }
        else -> ChangeRecordMediaInput(f, label, accent)
    }
}

/** At most this many photos and videos an image item. */
private const val MAX_MEDIA = 9

/**
 * An image item's photos and videos: one picker for one free slot, the multi picker for more; each pick
 * uploads at once (the uploader runs two at a time) and its slot then holds the registered media id.
 */
@Composable
internal fun ChangeRecordMediaInput(f: ChangeRecordField, label: String, accent: Color) {
    val context = androidx.compose.ui.platform.LocalContext.current
    val scope = androidx.compose.runtime.rememberCoroutineScope()
    val uploader = remember { ChangeMediaUploader(context) }
    val uploadJobs = remember { androidx.compose.runtime.mutableStateMapOf<String, Job>() }
    androidx.compose.runtime.DisposableEffect(Unit) { onDispose { UploadJobsDisposer(uploadJobs).dispose() } }
    val onPicked: (List<Uri>) -> Unit = { uris ->
        uris.take((MAX_MEDIA - f.slots.size).coerceAtLeast(0)).forEach { uri ->
            val key = UUID.randomUUID().toString()
            f.slots.add(ChangeImageSlot.Uploading(key, uri))
            uploadJobs[key] = scope.launch {
                try {
                    val media = uploader.uploadMedia(uri, f.item.id)
                    val at = f.slots.indexOfFirst(uploadingSlotMatcher(key))
                    if (at >= 0) f.slots[at] = ChangeImageSlot.Existing(media.mediaId, media.url)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    f.slots.removeAll(uploadingSlotFilter(key))
                    tip(context, e.message ?: "上传失败")
                } finally {
                    uploadJobs.remove(key)
                }
            }
        }
    }
    val request = remember { PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo) }
    val single = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri -> if (uri != null) onPicked(listOf(uri)) }
    val multi = rememberLauncherForActivityResult(ActivityResultContracts.PickMultipleVisualMedia(MAX_MEDIA)) { onPicked(it) }
    Column {
        Text(label, fontWeight = FontWeight.Medium)
        FlowChipGroup {
            f.slots.forEach { slot ->
                Box(Modifier.size(72.dp).clip(RoundedCornerShape(8.dp)).background(accent.copy(alpha = 0.08f))) {
                    when (slot) {
                        is ChangeImageSlot.Existing -> if (ChangeMediaUploader.isVideoUrlOrPath(slot.url)) {
                            ChangeVideoThumbnail(slot.url, Modifier.fillMaxSize())
                        } else {
                            AsyncImage(slot.url, contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
                        }
                        is ChangeImageSlot.Uploading -> CircularProgressIndicator(Modifier.size(24.dp).align(Alignment.Center), strokeWidth = 2.dp)
                    }
                    HapticIconButton(onClick = removeSlotAction(slot, f.slots, uploadJobs), modifier = Modifier.size(24.dp).align(Alignment.TopEnd)) {
                        Icon(Icons.Default.Close, contentDescription = "移除", tint = Color.White)
                    }
                }
            }
            if (f.slots.size < MAX_MEDIA) {
                HapticTextButton(onClick = pickMediaAction(MAX_MEDIA, f.slots, single, request, multi)) { Text("添加图片/视频", color = accent) }
            }
        }
    }
}
