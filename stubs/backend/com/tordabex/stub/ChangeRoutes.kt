// Stand-in for the change-tracking calls of the app's backend (AssistantApi "change/..."): tracks with item
// definitions, dated records, trend points and track shares, kept in memory per user. Summaries (latest
// values, 30-day change, home summary) are computed from the stored records on every answer.
package com.tordabex.stub

import com.tordabex.app.data.model.ChangeData
import com.tordabex.app.data.model.ChangeHomeSummaryItem
import com.tordabex.app.data.model.ChangeItemDef
import com.tordabex.app.data.model.ChangeItemDefRequest
import com.tordabex.app.data.model.ChangeRecord
import com.tordabex.app.data.model.ChangeRecordValue
import com.tordabex.app.data.model.ChangeRecordValueRequest
import com.tordabex.app.data.model.ChangeRecordsPage
import com.tordabex.app.data.model.ChangeTrack
import com.tordabex.app.data.model.ChangeTrackShareItem
import com.tordabex.app.data.model.ChangeTrackTemplate
import com.tordabex.app.data.model.ChangeTrackTemplateItem
import com.tordabex.app.data.model.ChangeTrendPointItemDto
import com.tordabex.app.data.model.ChangeTrendPointValueDto
import com.tordabex.app.data.model.ChangeTrendPointsPage
import com.tordabex.app.data.model.CreateChangeRecordRequest
import com.tordabex.app.data.model.CreateChangeTrackRequest
import com.tordabex.app.data.model.CreateChangeTrackShareRequest
import com.tordabex.app.data.model.CreateChangeTrackShareResponse
import com.tordabex.app.data.model.UpdateChangeRecordRequest
import com.tordabex.app.data.model.UpdateChangeTrackRequest
import com.tordabex.app.data.model.UpdateChangeTrackShareAccessRequest
import java.time.Instant
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.UUID

class ChangeShare(
    val id1: String, val id2: String, val trackId: String, val itemDefIds: List<String>,
    val expireUnit: String, val expireValue: Int?, val expiresAt: Instant?, val createdAt: Instant,
    var closed: Boolean = false,
)

class ChangeStore {
    val tracks = mutableListOf<ChangeTrack>()
    /** Records as sent: values hold itemDefId, number, text and mediaIds only. */
    val records = mutableListOf<ChangeRecord>()
    val shares = mutableListOf<ChangeShare>()
}

/** The templates the stand-in offers. */
private val TEMPLATES = listOf(
    ChangeTrackTemplate(
        "tpl-weight", "体重", "每天的体重", 0, true,
        listOf(ChangeTrackTemplateItem(null, "体重", "number", "kg", null, null, 0), ChangeTrackTemplateItem(null, "照片", "image", sortOrder = 1)),
    ),
    ChangeTrackTemplate(
        "tpl-height", "身高", "孩子的身高", 1, true,
        listOf(ChangeTrackTemplateItem(null, "身高", "number", "cm", sortOrder = 0), ChangeTrackTemplateItem(null, "备注", "text", sortOrder = 1)),
    ),
    ChangeTrackTemplate(
        "tpl-plant", "植物", "植物的生长", 2, true,
        listOf(ChangeTrackTemplateItem(null, "高度", "number", "cm", sortOrder = 0), ChangeTrackTemplateItem(null, "状态", "select", sortOrder = 1)),
    ),
)

/** A user's media id as its URLs (original, small, preview); null when the id is not the user's. */
private fun changeMediaUrls(user: UserData, id: String): Triple<String, String, String>? =
    user.shell.media[id]?.let { Triple(it.url.orEmpty(), it.urlSmall.orEmpty(), it.urlPreview.orEmpty()) }

fun Routes.changeRoutes(backend: StubBackend) {
    fun Call.store() = user.store("change") { ChangeStore() }
    fun ChangeStore.track(id: String) = tracks.find { it.id == id } ?: throw ApiError(404, "事项不存在")

    get("change") { call ->
        val st = call.store()
        synchronized(st) { ChangeData(st.tracks.sortedBy { it.sortOrder }.map { st.summarize(call.user, it) }) }
    }
    get("change/track-templates") { TEMPLATES }

    post("change/tracks") { call ->
        val req = call.body(CreateChangeTrackRequest::class.java)
        if (req.name.isNullOrBlank()) throw ApiError(400, "名称不能为空")
        val st = call.store()
        synchronized(st) {
            val now = Instant.now().toString()
            val track = ChangeTrack(
                id = UUID.randomUUID().toString(), name = req.name.trim(), icon = req.icon,
                sortOrder = st.tracks.size, createdAt = now, updatedAt = now, showOnHome = req.showOnHome,
                items = mergeItems(emptyList(), req.items.orEmpty()), reportViews = emptyList(),
            )
            st.tracks += track
            st.summarize(call.user, track)
        }
    }
    get("change/tracks/{id}") { call ->
        val st = call.store()
        synchronized(st) { st.summarize(call.user, st.track(call.param("id"))) }
    }
    put("change/tracks/{id}") { call ->
        val req = call.body(UpdateChangeTrackRequest::class.java)
        val st = call.store()
        synchronized(st) {
            val old = st.track(call.param("id"))
            if (req.name != null && req.name.isBlank()) throw ApiError(400, "名称不能为空")
            val cover = req.coverMediaId?.trim()
            if (!cover.isNullOrEmpty() && changeMediaUrls(call.user, cover) == null) throw ApiError(400, "封面图片不存在")
            val header = req.tableHeaderItemDefId?.trim()
            val items = req.items.orEmpty()
            val updated = old.copy(
                name = req.name?.trim() ?: old.name,
                icon = if (call.has("icon")) req.icon else old.icon,
                coverMediaId = if (cover == null) old.coverMediaId else cover.ifEmpty { null },
                showOnHome = req.showOnHome ?: old.showOnHome,
                highlightOutOfRangeRed = req.highlightOutOfRangeRed ?: old.highlightOutOfRangeRed,
                showOutOfRangeArrow = req.showOutOfRangeArrow ?: old.showOutOfRangeArrow,
                showRecordTimeOfDay = req.showRecordTimeOfDay ?: old.showRecordTimeOfDay,
                detailViewMode = req.detailViewMode ?: old.detailViewMode,
                tableHeaderItemDefId = if (header == null) old.tableHeaderItemDefId else header.takeUnless { it.isEmpty() || it == "time" },
                tableLayoutSize = req.tableLayoutSize ?: old.tableLayoutSize,
                reportViews = req.reportViews ?: old.reportViews,
                // An empty list leaves the items as they are.
                items = if (items.isEmpty()) old.items else mergeItems(old.items, items),
                updatedAt = Instant.now().toString(),
            )
            st.tracks[st.tracks.indexOf(old)] = updated
            st.summarize(call.user, updated)
        }
    }
    delete("change/tracks/{id}") { call ->
        val st = call.store()
        synchronized(st) {
            val t = st.track(call.param("id"))
            st.tracks.remove(t)
            st.records.removeAll { it.trackId == t.id }
            st.shares.removeAll { it.trackId == t.id }
        }
        null
    }

    post("change/tracks/{id}/records") { call ->
        val req = call.body(CreateChangeRecordRequest::class.java)
        val st = call.store()
        synchronized(st) {
            val t = st.track(call.param("id"))
            val id = req.id?.takeIf { it.isNotBlank() } ?: UUID.randomUUID().toString()
            if (st.records.any { it.id == id }) throw ApiError(409, "记录已存在")
            val now = Instant.now().toString()
            val rec = ChangeRecord(id, t.id, checkDate(req.recordDate), now, now, storedValues(t, req.values.orEmpty()))
            st.records += rec
            st.view(call.user, t, rec)
        }
    }
    put("change/records/{id}") { call ->
        val req = call.body(UpdateChangeRecordRequest::class.java)
        val st = call.store()
        synchronized(st) {
            val old = st.records.find { it.id == call.param("id") } ?: throw ApiError(404, "记录不存在")
            val t = st.track(old.trackId)
            val rec = old.copy(
                recordDate = req.recordDate?.let { checkDate(it) } ?: old.recordDate,
                values = storedValues(t, req.values.orEmpty()),
                updatedAt = Instant.now().toString(),
            )
            st.records[st.records.indexOf(old)] = rec
            st.view(call.user, t, rec)
        }
    }
    delete("change/records/{id}") { call ->
        val st = call.store()
        synchronized(st) { if (!st.records.removeIf { it.id == call.param("id") }) throw ApiError(404, "记录不存在") }
        null
    }
    get("change/tracks/{id}/records") { call ->
        val st = call.store()
        val page = (call.query["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val size = (call.query["size"]?.toIntOrNull() ?: 15).coerceIn(1, 100)
        synchronized(st) {
            val t = st.track(call.param("id"))
            val all = st.newestFirst(t.id)
            val items = all.drop((page - 1) * size).take(size).map { st.view(call.user, t, it) }
            ChangeRecordsPage(items, page, size, all.size, page * size < all.size)
        }
    }
    get("change/tracks/{id}/trend-points") { call ->
        val st = call.store()
        val from = call.query["from"]?.let { checkDate(it) }
        val to = call.query["to"]?.let { checkDate(it) }
        val page = (call.query["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val size = (call.query["size"]?.toIntOrNull() ?: 20).coerceIn(1, 200)
        synchronized(st) {
            val t = st.track(call.param("id"))
            val numberIds = t.items.filter { it.itemType == "number" }.map { it.id }.toSet()
            val all = st.newestFirst(t.id)
                .filter { (from == null || it.recordDate >= from) && (to == null || it.recordDate <= to) }
                .map { r ->
                    ChangeTrendPointItemDto(r.id, r.recordDate, r.values.filter { it.itemDefId in numberIds && it.numberValue != null }
                        .map { ChangeTrendPointValueDto(it.itemDefId, it.numberValue) })
                }
                .filter { it.values.isNotEmpty() }
            ChangeTrendPointsPage(all.drop((page - 1) * size).take(size), page, size, all.size, page * size < all.size, from, to)
        }
    }

    post("change/tracks/{id}/shares") { call ->
        val req = call.body(CreateChangeTrackShareRequest::class.java)
        val st = call.store()
        synchronized(st) {
            val t = st.track(call.param("id"))
            val ids = req.itemDefIds.orEmpty().filter { id -> t.items.any { it.id == id } }
            if (ids.isEmpty()) throw ApiError(400, "请至少选择一个字段")
            val range = when (req.expireUnit) {
                "permanent" -> null
                "minute" -> 1..60
                "hour" -> 1..24
                "day" -> 1..30
                "month" -> 1..12
                else -> throw ApiError(400, "有效期单位无效")
            }
            val value = range?.let { r -> req.expireValue?.takeIf { it in r } ?: throw ApiError(400, "有效期无效") }
            val now = Instant.now()
            val expires = when (req.expireUnit) {
                "minute" -> now.plus(value!!.toLong(), ChronoUnit.MINUTES)
                "hour" -> now.plus(value!!.toLong(), ChronoUnit.HOURS)
                "day" -> now.plus(value!!.toLong(), ChronoUnit.DAYS)
                "month" -> now.atZone(java.time.ZoneOffset.UTC).plusMonths(value!!.toLong()).toInstant()
                else -> null
            }
            val share = ChangeShare(UUID.randomUUID().toString().take(8), UUID.randomUUID().toString().take(8), t.id, ids, req.expireUnit, value, expires, now)
            st.shares += share
            CreateChangeTrackShareResponse(share.id1, share.id2, sharePath(share), expires?.toString(), share.expireUnit, value)
        }
    }
    get("change/tracks/{id}/shares") { call ->
        val st = call.store()
        synchronized(st) {
            val t = st.track(call.param("id"))
            st.shares.filter { it.trackId == t.id }.sortedByDescending { it.createdAt }.map { shareItem(it) }
        }
    }
    put("change/tracks/{id}/shares/{id1}/{id2}/access") { call ->
        val req = call.body(UpdateChangeTrackShareAccessRequest::class.java)
        val st = call.store()
        synchronized(st) {
            val s = st.share(call)
            s.closed = req.closed
            shareItem(s)
        }
    }
    delete("change/tracks/{id}/shares/{id1}/{id2}") { call ->
        val st = call.store()
        synchronized(st) { st.shares.remove(st.share(call)) }
        null
    }
}

private fun ChangeStore.share(call: Call): ChangeShare =
    shares.find { it.trackId == call.param("id") && it.id1 == call.param("id1") && it.id2 == call.param("id2") }
        ?: throw ApiError(404, "分享不存在")

private fun sharePath(s: ChangeShare) = "/change-share/${s.id1}/${s.id2}"

private fun shareItem(s: ChangeShare): ChangeTrackShareItem {
    val status = when {
        s.closed -> "closed"
        s.expiresAt != null && Instant.now().isAfter(s.expiresAt) -> "expired"
        else -> "active"
    }
    val label = mapOf("closed" to "已关闭", "expired" to "已过期", "active" to "有效")[status]!!
    val unitName = mapOf("minute" to "分钟", "hour" to "小时", "day" to "天", "month" to "个月")
    val expireLabel = if (s.expireUnit == "permanent") "永久" else "${s.expireValue}${unitName[s.expireUnit]}"
    return ChangeTrackShareItem(
        s.id1, s.id2, sharePath(s), status, label, s.expireUnit, s.expireValue, expireLabel,
        s.expiresAt?.toString(), s.createdAt.toString(), s.itemDefIds.size,
    )
}

private fun checkDate(raw: String?): String =
    runCatching { LocalDate.parse(raw!!.trim().take(10)).toString() }.getOrNull() ?: throw ApiError(400, "日期无效")

/** An id updates that item, no id adds one, a missing id removes it; the order is the list's. */
private fun mergeItems(old: List<ChangeItemDef>, items: List<ChangeItemDefRequest>): List<ChangeItemDef> =
    items.mapIndexed { i, r ->
        if (r.name.isNullOrBlank()) throw ApiError(400, "项目名称不能为空")
        val id = r.id?.takeIf { id -> old.any { it.id == id } } ?: UUID.randomUUID().toString()
        ChangeItemDef(id, r.name.trim(), r.itemType, r.unit, r.normalMin, r.normalMax, i, r.showOnHome, r.defaultValue, r.options)
    }

private fun storedValues(t: ChangeTrack, values: List<ChangeRecordValueRequest>): List<ChangeRecordValue> =
    values.filter { v -> t.items.any { it.id == v.itemDefId } }.map {
        ChangeRecordValue(it.itemDefId, numberValue = it.numberValue, textValue = it.textValue, mediaIds = it.mediaIds.orEmpty())
    }

private fun ChangeStore.newestFirst(trackId: String): List<ChangeRecord> =
    records.filter { it.trackId == trackId }.sortedWith(compareByDescending<ChangeRecord> { it.recordDate }.thenByDescending { it.createdAt })

/** A record as answered: each value with its item's name, type, unit and range, and its media URLs. */
private fun ChangeStore.view(user: UserData, t: ChangeTrack, r: ChangeRecord): ChangeRecord =
    r.copy(values = r.values.mapNotNull { v ->
        val item = t.items.find { it.id == v.itemDefId } ?: return@mapNotNull null
        val urls = v.mediaIds.mapNotNull { changeMediaUrls(user, it) }
        v.copy(
            itemName = item.name, itemType = item.itemType, unit = item.unit, normalMin = item.normalMin, normalMax = item.normalMax,
            mediaUrls = urls.map { it.first }, mediaUrlsSmall = urls.map { it.second }, mediaUrlsPreview = urls.map { it.third },
        )
    })

/** The track with its items by sortOrder, cover URL and the values computed from its newest records. */
private fun ChangeStore.summarize(user: UserData, t: ChangeTrack): ChangeTrack {
    val recs = newestFirst(t.id).map { view(user, t, it) }
    val items = t.items.sortedBy { it.sortOrder }
    fun latest(item: ChangeItemDef) = recs.firstNotNullOfOrNull { r ->
        r.values.find { it.itemDefId == item.id && (it.numberValue != null || !it.textValue.isNullOrBlank() || it.mediaUrls.isNotEmpty()) }?.let { r to it }
    }
    fun delta(item: ChangeItemDef): Double? {
        val (rec, v) = latest(item) ?: return null
        val cut = LocalDate.parse(rec.recordDate).minusDays(30).toString()
        val older = recs.filter { it.id != rec.id }.mapNotNull { r -> r.values.find { it.itemDefId == item.id }?.numberValue?.let { r.recordDate to it } }
        val base = older.firstOrNull { it.first <= cut } ?: older.lastOrNull { it.first > cut } ?: return null
        return v.numberValue!! - base.second
    }
    val firstNumber = items.firstOrNull { it.itemType == "number" && latest(it) != null }
    val firstText = items.firstOrNull { it.itemType in setOf("text", "text_line", "select", "multi_select") && latest(it) != null }
    val firstImage = items.firstOrNull { it.itemType == "image" && latest(it) != null }
    val summary = items.filter { it.showOnHome }.mapNotNull { item ->
        val v = latest(item)?.second ?: return@mapNotNull null
        ChangeHomeSummaryItem(
            item.id, item.name, item.itemType, v.numberValue, item.unit,
            if (item.itemType == "number") delta(item) else null, v.textValue, v.mediaUrlsSmall.firstOrNull(),
        )
    }
    return t.copy(
        items = items,
        coverImageUrl = t.coverMediaId?.let { changeMediaUrls(user, it)?.third },
        reportViews = t.reportViews ?: emptyList(),
        latestNumber = firstNumber?.let { latest(it)?.second?.numberValue },
        latestNumberUnit = firstNumber?.unit,
        delta30d = firstNumber?.let { delta(it) },
        latestText = firstText?.let { latest(it)?.second?.textValue },
        latestImageUrl = firstImage?.let { latest(it)?.second?.mediaUrlsPreview?.firstOrNull() },
        latestRecordDate = recs.firstOrNull()?.recordDate,
        homeSummary = summary,
    )
}
