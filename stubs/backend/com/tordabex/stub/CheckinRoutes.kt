// Stand-in for the check-in calls of the app's backend (checkin, checkin/persons, items, logs, reward-rules,
// reward-instances in data/api/AssistantApi.kt). Data lives in memory per user; reward instances are granted
// here when a rule's linked item reaches its target, counted with the app's own "complete" rule (CheckinStats).
// Values known: achieveType "cumulative" | "consecutive", rewardMode "once" | "repeat",
// validityType "forever" | "days" (validityDays).
package com.tordabex.stub

import com.tordabex.app.data.model.CheckinData
import com.tordabex.app.data.model.CheckinDetailCellStatus
import com.tordabex.app.data.model.CheckinItem
import com.tordabex.app.data.model.CheckinLog
import com.tordabex.app.data.model.CheckinPerson
import com.tordabex.app.data.model.CreateCheckinItemRequest
import com.tordabex.app.data.model.CreateCheckinLogRequest
import com.tordabex.app.data.model.CreateCheckinPersonRequest
import com.tordabex.app.data.model.CreateRewardRuleRequest
import com.tordabex.app.data.model.ExtendRewardInstanceRequest
import com.tordabex.app.data.model.RewardInstance
import com.tordabex.app.data.model.RewardRule
import com.tordabex.app.data.model.UpdateCheckinItemRequest
import com.tordabex.app.data.model.UpdateCheckinPersonRequest
import com.tordabex.app.data.model.UpdateRewardRuleRequest
import com.tordabex.app.domain.CheckinStats
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

class CheckinStore {
    val persons = mutableListOf<CheckinPerson>()
    val items = mutableListOf<CheckinItem>()
    val logs = mutableListOf<CheckinLog>()
    val rules = mutableListOf<RewardRule>()
    val instances = mutableListOf<RewardInstance>()
    private var nextId = 1L
    fun id(): String = (nextId++).toString()
}

private const val MAX_PERSONS = 5
private const val MAX_ITEMS = 20
private val ZONE = ZoneId.of("Asia/Shanghai")

/** UTC with milliseconds, one width always, so that timestamps also compare as text. */
private fun now(): String = STAMP.format(Instant.now())
private val STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)
private fun today(): LocalDate = LocalDate.now(ZONE)

fun Routes.checkinRoutes(backend: StubBackend) {
    fun data(call: Call): CheckinStore = call.user.store("checkin") {
        CheckinStore().also { d ->
            val t = now()
            d.persons += CheckinPerson(d.id(), "我", 0, t, t)
        }
    }

    fun CheckinStore.person(id: String?) = persons.find { it.id == id } ?: throw ApiError(404, "人员不存在")
    fun CheckinStore.item(id: String?) = items.find { it.id == id } ?: throw ApiError(404, "打卡项不存在")
    fun CheckinStore.rule(id: String) = rules.find { it.id == id } ?: throw ApiError(404, "奖励规则不存在")
    fun CheckinStore.instance(id: String) = instances.find { it.id == id } ?: throw ApiError(404, "奖励不存在")
    fun <T> CheckinStore.replace(list: MutableList<T>, old: T, new: T): T = new.also { list[list.indexOf(old)] = it }

    get("checkin") { call ->
        val d = data(call)
        synchronized(d) {
            d.grantRewards()
            CheckinData(
                persons = d.persons.sortedBy { it.sortOrder },
                items = d.items.toList(),
                logs = d.logs.toList(),
                unlocks = emptyList(),
                rewardRules = d.rules.map { d.withProgress(it) },
                rewardInstances = d.instances.toList(),
                maxPersonsPerUser = MAX_PERSONS,
                maxItemsPerPerson = MAX_ITEMS,
            )
        }
    }

    post("checkin/persons") { call ->
        val d = data(call)
        val req = call.body(CreateCheckinPersonRequest::class.java)
        val name = req.name?.trim().orEmpty()
        if (name.isEmpty()) throw ApiError(400, "请输入名称")
        synchronized(d) {
            if (d.persons.size >= MAX_PERSONS) throw ApiError(400, "打卡人员数量已达上限（$MAX_PERSONS）")
            val t = now()
            CheckinPerson(d.id(), name, (d.persons.maxOfOrNull { it.sortOrder } ?: -1) + 1, t, t).also { d.persons += it }
        }
    }

    put("checkin/persons/{id}") { call ->
        val d = data(call)
        val req = call.body(UpdateCheckinPersonRequest::class.java)
        if (req.name != null && req.name.isBlank()) throw ApiError(400, "请输入名称")
        synchronized(d) {
            val p = d.person(call.param("id"))
            d.replace(d.persons, p, p.copy(name = req.name?.trim() ?: p.name, sortOrder = req.sortOrder ?: p.sortOrder, updatedAt = now()))
        }
    }

    delete("checkin/persons/{id}") { call ->
        val d = data(call)
        synchronized(d) {
            val p = d.person(call.param("id"))
            val itemIds = d.items.filter { it.personId == p.id }.map { it.id }.toSet()
            d.persons.remove(p)
            d.items.removeAll { it.id in itemIds }
            d.logs.removeAll { it.itemId in itemIds }
            d.rules.removeAll { it.personId == p.id }
            d.instances.removeAll { it.personId == p.id }
        }
        null
    }

    post("checkin/items") { call ->
        val d = data(call)
        val req = call.body(CreateCheckinItemRequest::class.java)
        if (req.name.isNullOrBlank()) throw ApiError(400, "请输入名称")
        synchronized(d) {
            val p = d.person(req.personId)
            if (d.items.count { it.personId == p.id } >= MAX_ITEMS) {
                throw ApiError(400, "该人员的打卡项数量已达上限（$MAX_ITEMS）")
            }
            val t = now()
            CheckinItem(
                id = d.id(), personId = p.id, name = req.name.trim(), scheduleType = req.scheduleType ?: "daily",
                availableTime = req.availableTime?.ifBlank { null }, planStartTime = req.planStartTime?.ifBlank { null },
                scheduleDays = req.scheduleDays, scheduleIntervalDays = req.scheduleIntervalDays,
                scheduleStartDate = req.scheduleStartDate, executionCount = req.executionCount.coerceAtLeast(1),
                itemType = req.itemType ?: "normal", linkedItemId = req.linkedItemId, requiredStreak = req.requiredStreak,
                description = req.description, allowedMissPeriod = req.allowedMissPeriod,
                allowedMissCount = req.allowedMissCount ?: 0, createdAt = t, updatedAt = t,
            ).also { d.items += it }
        }
    }

    put("checkin/items/{id}") { call ->
        val d = data(call)
        val r = call.body(UpdateCheckinItemRequest::class.java)
        if (r.name != null && r.name.isBlank()) throw ApiError(400, "请输入名称")
        synchronized(d) {
            val i = d.item(call.param("id"))
            d.replace(
                d.items, i,
                i.copy(
                    name = r.name?.trim() ?: i.name, scheduleType = r.scheduleType ?: i.scheduleType,
                    availableTime = if (r.availableTime != null) r.availableTime.ifBlank { null } else i.availableTime,
                    planStartTime = if (r.planStartTime != null) r.planStartTime.ifBlank { null } else i.planStartTime,
                    scheduleDays = r.scheduleDays ?: i.scheduleDays,
                    scheduleIntervalDays = r.scheduleIntervalDays ?: i.scheduleIntervalDays,
                    scheduleStartDate = r.scheduleStartDate ?: i.scheduleStartDate,
                    executionCount = r.executionCount?.coerceAtLeast(1) ?: i.executionCount,
                    itemType = r.itemType ?: i.itemType, linkedItemId = r.linkedItemId ?: i.linkedItemId,
                    requiredStreak = r.requiredStreak ?: i.requiredStreak, description = r.description ?: i.description,
                    allowedMissPeriod = r.allowedMissPeriod ?: i.allowedMissPeriod,
                    allowedMissCount = r.allowedMissCount ?: i.allowedMissCount, updatedAt = now(),
                ),
            )
        }
    }

    delete("checkin/items/{id}") { call ->
        val d = data(call)
        synchronized(d) {
            val i = d.item(call.param("id"))
            d.items.remove(i)
            d.logs.removeAll { it.itemId == i.id }
        }
        null
    }

    post("checkin/logs") { call ->
        val d = data(call)
        val req = call.body(CreateCheckinLogRequest::class.java)
        synchronized(d) {
            val i = d.item(req.itemId)
            val date = req.checkDate?.takeIf { it.isNotBlank() } ?: CheckinStats.toDateKey(today())
            val old = d.logs.find { it.itemId == i.id && it.checkDate == date }
            val t = now()
            val log = if (old == null) {
                CheckinLog(d.id(), i.id, date, 1, t, t).also { d.logs += it }
            } else {
                d.replace(d.logs, old, old.copy(count = old.count + 1, updatedAt = t))
            }
            d.grantRewards()
            log
        }
    }

    delete("checkin/logs") { call ->
        val d = data(call)
        val itemId = call.query["itemId"] ?: throw ApiError(400, "缺少 itemId")
        val date = call.query["checkDate"]?.takeIf { it.isNotBlank() } ?: CheckinStats.toDateKey(today())
        synchronized(d) { d.logs.removeAll { it.itemId == itemId && it.checkDate == date } }
        null
    }

    post("checkin/reward-rules") { call ->
        val d = data(call)
        val req = call.body(CreateRewardRuleRequest::class.java)
        if (req.name.isNullOrBlank()) throw ApiError(400, "请输入奖励名称")
        if (req.targetCount < 1) throw ApiError(400, "目标次数需大于 0")
        synchronized(d) {
            val p = d.person(req.personId)
            d.item(req.linkedItemId)
            val t = now()
            val rule = RewardRule(
                id = d.id(), personId = p.id, linkedItemId = req.linkedItemId, name = req.name.trim(),
                description = req.description, achieveType = req.achieveType, targetCount = req.targetCount,
                windowEndDate = req.windowEndDate, rewardMode = req.rewardMode, validityType = req.validityType,
                validityDays = req.validityDays, progressStartDate = CheckinStats.toDateKey(today()),
                createdAt = t, updatedAt = t,
            )
            d.rules += rule
            d.grantRewards()
            d.withProgress(d.rule(rule.id))
        }
    }

    put("checkin/reward-rules/{id}") { call ->
        val d = data(call)
        val r = call.body(UpdateRewardRuleRequest::class.java)
        if (r.name != null && r.name.isBlank()) throw ApiError(400, "请输入奖励名称")
        if (r.targetCount != null && r.targetCount < 1) throw ApiError(400, "目标次数需大于 0")
        synchronized(d) {
            val old = d.rule(call.param("id"))
            d.replace(
                d.rules, old,
                old.copy(
                    name = r.name?.trim() ?: old.name, description = r.description ?: old.description,
                    achieveType = r.achieveType ?: old.achieveType, targetCount = r.targetCount ?: old.targetCount,
                    windowEndDate = if (call.has("windowEndDate")) r.windowEndDate?.ifBlank { null } else old.windowEndDate,
                    rewardMode = r.rewardMode ?: old.rewardMode, validityType = r.validityType ?: old.validityType,
                    validityDays = r.validityDays ?: old.validityDays, updatedAt = now(),
                ),
            )
            d.grantRewards()
            d.withProgress(d.rule(old.id))
        }
    }

    delete("checkin/reward-rules/{id}") { call ->
        val d = data(call)
        synchronized(d) { d.rules.remove(d.rule(call.param("id"))) }
        null
    }

    for ((path, enabled) in listOf("enable" to true, "disable" to false)) {
        post("checkin/reward-rules/{id}/$path") { call ->
            val d = data(call)
            synchronized(d) {
                val old = d.rule(call.param("id"))
                d.replace(d.rules, old, old.copy(enabled = enabled, updatedAt = now()))
                if (enabled) d.grantRewards()
                d.withProgress(d.rule(old.id))
            }
        }
    }

    post("checkin/reward-instances/{id}/use") { call ->
        val d = data(call)
        synchronized(d) {
            d.expireInstances()
            val i = d.instance(call.param("id"))
            if (i.status == "used") throw ApiError(400, "该奖励已使用")
            if (i.status == "expired") throw ApiError(400, "该奖励已过期")
            val t = now()
            d.replace(d.instances, i, i.copy(status = "used", usedAt = t, updatedAt = t))
        }
    }

    post("checkin/reward-instances/{id}/unuse") { call ->
        val d = data(call)
        synchronized(d) {
            val i = d.instance(call.param("id"))
            if (i.status != "used") throw ApiError(400, "该奖励未使用")
            d.replace(d.instances, i, i.copy(status = "pending", usedAt = null, updatedAt = now()))
                .also { d.expireInstances() }
            d.instance(i.id)
        }
    }

    post("checkin/reward-instances/{id}/extend") { call ->
        val d = data(call)
        val days = call.body(ExtendRewardInstanceRequest::class.java).days
        if (days <= 0) throw ApiError(400, "延期天数需大于 0")
        synchronized(d) {
            d.expireInstances()
            val i = d.instance(call.param("id"))
            val base = i.expiresOn?.let(LocalDate::parse) ?: today()
            val from = if (i.status == "expired") maxOf(base, today()) else base
            val expiresOn = from.plusDays(days.toLong())
            d.replace(
                d.instances, i,
                i.copy(
                    status = if (i.status == "expired") "pending" else i.status,
                    expiresOn = CheckinStats.toDateKey(expiresOn),
                    expiringSoon = expiringSoon(expiresOn),
                    updatedAt = now(),
                ),
            )
        }
    }
}

private fun expiringSoon(expiresOn: LocalDate?): Boolean =
    expiresOn != null && !expiresOn.isAfter(today().plusDays(3))

/** Marks pending rewards past their expiry as expired and refreshes expiringSoon. */
private fun CheckinStore.expireInstances() {
    val today = today()
    instances.replaceAll { i ->
        val exp = i.expiresOn?.let(LocalDate::parse)
        when {
            i.status == "pending" && exp != null && exp.isBefore(today) ->
                i.copy(status = "expired", expiringSoon = false, updatedAt = now())
            i.status == "pending" -> i.copy(expiringSoon = expiringSoon(exp))
            else -> i.copy(expiringSoon = false)
        }
    }
}

/**
 * The linked item's units (days, or weeks/months for period items) from the rule's start to today, each
 * with whether it was complete: the date of the unit and its state (true done, false missed, null open or
 * not counted, e.g. today not yet done or an allowed miss).
 */
private fun CheckinStore.units(rule: RewardRule, item: CheckinItem): List<Pair<LocalDate, Boolean?>> {
    val today = today()
    val start = rule.progressStartDate?.let(LocalDate::parse) ?: today
    val end = rule.windowEndDate?.let(LocalDate::parse)?.let { minOf(it, today) } ?: today
    val itemLogs = logs.filter { it.itemId == item.id }
    val out = mutableListOf<Pair<LocalDate, Boolean?>>()
    if (CheckinStats.isPeriodSchedule(item.scheduleType)) {
        var p = CheckinStats.periodStart(item.scheduleType, start)
        while (!p.isAfter(end)) {
            val done = CheckinStats.isPeriodComplete(item, itemLogs, p)
            val open = !CheckinStats.periodEnd(item.scheduleType, p).isBefore(today)
            out += p to (if (done) true else if (open) null else false)
            p = if (item.scheduleType == "weekly") p.plusWeeks(1) else p.plusMonths(1)
        }
    } else {
        var day = start
        while (!day.isAfter(end)) {
            if (CheckinStats.isScheduledDay(item, day)) {
                out += day to when (CheckinStats.resolveDayCellStatus(item, itemLogs, day, today)) {
                    CheckinDetailCellStatus.DONE -> true
                    CheckinDetailCellStatus.MISSED, CheckinDetailCellStatus.PARTIAL -> if (day == today) null else false
                    else -> null
                }
            }
            day = day.plusDays(1)
        }
    }
    return out
}

/** Progress of a rule and the unit that reached its target, if any. */
private fun CheckinStore.progress(rule: RewardRule): Pair<Int, LocalDate?> {
    val item = items.find { it.id == rule.linkedItemId } ?: return 0 to null
    var n = 0
    for ((date, done) in units(rule, item)) {
        if (done == true) n++ else if (done == false && rule.achieveType == "consecutive") n = 0
        if (n >= rule.targetCount) return n to date
    }
    return n to null
}

/** Grants a reward for each enabled, unfinished rule whose linked item reached the target. */
private fun CheckinStore.grantRewards() {
    expireInstances()
    var granted = true
    while (granted) {
        granted = false
        for (rule in rules.toList()) {
            if (!rule.enabled || rule.finished) continue
            val reachedAt = progress(rule).second ?: continue
            val item = items.first { it.id == rule.linkedItemId }
            val t = now()
            val grantDate = today()
            val expiresOn = if (rule.validityType == "days" && (rule.validityDays ?: 0) > 0) {
                grantDate.plusDays(rule.validityDays!!.toLong())
            } else {
                null
            }
            instances += RewardInstance(
                id = id(), ruleId = rule.id, personId = rule.personId, linkedItemId = rule.linkedItemId,
                name = rule.name, status = "pending", grantedAt = t, grantDate = CheckinStats.toDateKey(grantDate),
                expiresOn = expiresOn?.let(CheckinStats::toDateKey), createdAt = t, updatedAt = t,
                expiringSoon = expiringSoon(expiresOn),
            )
            // A repeating rule counts again from the unit after the one that reached the target.
            val next = if (CheckinStats.isPeriodSchedule(item.scheduleType)) {
                CheckinStats.periodEnd(item.scheduleType, reachedAt).plusDays(1)
            } else {
                reachedAt.plusDays(1)
            }
            val updated = if (rule.rewardMode == "repeat") {
                rule.copy(progressStartDate = CheckinStats.toDateKey(next), updatedAt = t)
            } else {
                rule.copy(finished = true, updatedAt = t)
            }
            rules[rules.indexOf(rule)] = updated
            if (rule.rewardMode == "repeat") granted = true
        }
    }
}

/** The rule as answered: with progressCurrent, progressTarget, progressLabel and its counting window. */
private fun CheckinStore.withProgress(rule: RewardRule): RewardRule {
    val item = items.find { it.id == rule.linkedItemId }
    val unit = CheckinStats.streakUnitLabel(item?.scheduleType)
    val current = if (rule.finished) rule.targetCount else progress(rule).first
    val kind = if (rule.achieveType == "consecutive") "连续" else "累计"
    return rule.copy(
        progressCurrent = current,
        progressTarget = rule.targetCount,
        progressLabel = if (rule.finished) "已完成" else "${kind}完成 $current/${rule.targetCount} $unit",
        periodStart = rule.progressStartDate,
        periodEnd = rule.windowEndDate,
    )
}
