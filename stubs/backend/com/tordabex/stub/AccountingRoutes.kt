// Stand-in for the backend's accounting calls (the accounting part of data/api/AssistantApi.kt): ledgers,
// categories, entries, templates, contacts, contact relationships and auto rules, kept in memory per user.
// GET accounting also writes the entries the enabled auto rules are due for, as "pending_auto".
package com.tordabex.stub

import com.tordabex.app.data.model.AccountingAutoRule
import com.tordabex.app.data.model.AccountingCategory
import com.tordabex.app.data.model.AccountingContact
import com.tordabex.app.data.model.AccountingContactRelationship
import com.tordabex.app.data.model.AccountingData
import com.tordabex.app.data.model.AccountingEntry
import com.tordabex.app.data.model.AccountingEntryTemplate
import com.tordabex.app.data.model.AccountingLedger
import com.tordabex.app.data.model.CreateAccountingAutoRuleRequest
import com.tordabex.app.data.model.CreateAccountingCategoryRequest
import com.tordabex.app.data.model.CreateAccountingContactRelationshipRequest
import com.tordabex.app.data.model.CreateAccountingContactRequest
import com.tordabex.app.data.model.CreateAccountingEntryRequest
import com.tordabex.app.data.model.CreateAccountingEntryTemplateRequest
import com.tordabex.app.data.model.CreateAccountingLedgerRequest
import com.tordabex.app.data.model.UpdateAccountingAutoRuleRequest
import com.tordabex.app.data.model.UpdateAccountingCategoryRequest
import com.tordabex.app.data.model.UpdateAccountingContactRelationshipRequest
import com.tordabex.app.data.model.UpdateAccountingContactRequest
import com.tordabex.app.data.model.UpdateAccountingEntryRequest
import com.tordabex.app.data.model.UpdateAccountingEntryTemplateRequest
import com.tordabex.app.data.model.UpdateAccountingLedgerRequest
import java.time.LocalDate
import java.time.ZoneId

const val MAX_LEDGERS_PER_USER = 5

/** Hidden categories every ledger gets: the contact records (social, help, debt) file their entries under them. */
private val SYSTEM_CATEGORIES = listOf(
    "contact_social_income" to ("人情收入" to "income"),
    "contact_social_expense" to ("人情支出" to "expense"),
    "contact_help_received" to ("TA帮了我" to "income"),
    "contact_help_given" to ("我帮了TA" to "expense"),
    "contact_debt_lend" to ("借出" to "expense"),
    "contact_debt_borrow" to ("借入" to "income"),
    "contact_debt_repay_out" to ("我还TA" to "expense"),
    "contact_debt_repay_in" to ("TA还我" to "income"),
)

private val DEFAULT_CATEGORIES = listOf(
    "餐饮" to "expense", "交通" to "expense", "购物" to "expense", "居住" to "expense",
    "工资" to "income", "其他收入" to "income",
)

class AccountingStore {
    val ledgers = mutableListOf<AccountingLedger>()
    val categories = mutableListOf<AccountingCategory>()
    val entries = mutableListOf<AccountingEntry>()
    val templates = mutableListOf<AccountingEntryTemplate>()
    val contacts = mutableListOf<AccountingContact>()
    val relationships = mutableListOf<AccountingContactRelationship>()
    val autoRules = mutableListOf<AccountingAutoRule>()
    /** "ruleId@date" of every entry a rule has written, so a deleted pending entry is not written again. */
    val generated = mutableSetOf<String>()
    var maxLedgers = MAX_LEDGERS_PER_USER
    private var nextId = 1L

    /** Zero-padded, so ids also sort by creation as text. */
    fun id(prefix: String) = prefix + (nextId++).toString().padStart(8, '0')
    fun longId() = nextId++
}

private val zone = ZoneId.of("Asia/Shanghai")
private fun now() = StubBackend.isoNow()
private fun today() = LocalDate.now(zone)

private fun Call.accounting(): AccountingStore = user.store("accounting") { AccountingStore() }

fun AccountingStore.addLedger(name: String, description: String? = null, currency: String? = null): AccountingLedger {
    val t = now()
    val ledger = AccountingLedger(
        id = id("l"), name = name, description = description, currency = currency ?: "CNY",
        sortOrder = (ledgers.maxOfOrNull { it.sortOrder } ?: -1) + 1, createdAt = t, updatedAt = t,
    )
    ledgers += ledger
    SYSTEM_CATEGORIES.forEachIndexed { i, (key, v) ->
        categories += AccountingCategory(
            id = id("c"), ledgerId = ledger.id, name = v.first, categoryType = v.second, sortOrder = 100 + i,
            systemKey = key, userDeletable = false, userVisible = false, createdAt = t, updatedAt = t,
        )
    }
    DEFAULT_CATEGORIES.forEachIndexed { i, (n, type) ->
        categories += AccountingCategory(
            id = id("c"), ledgerId = ledger.id, name = n, categoryType = type, sortOrder = i, createdAt = t, updatedAt = t,
        )
    }
    return ledger
}

private fun AccountingStore.ledger(id: String?): AccountingLedger =
    ledgers.firstOrNull { it.id == id } ?: throw ApiError(404, "账本不存在")

private fun checkType(type: String?) {
    if (type != "expense" && type != "income") throw ApiError(400, "类型无效")
}

private fun requireName(name: String?, what: String): String =
    name?.trim()?.takeIf { it.isNotEmpty() } ?: throw ApiError(400, "${what}不能为空")

private fun AccountingStore.checkCategory(ledgerId: String, categoryId: String?) {
    if (categoryId != null && categories.none { it.id == categoryId && it.ledgerId == ledgerId }) {
        throw ApiError(400, "分类不存在")
    }
}

private fun AccountingStore.checkContact(ledgerId: String, contactId: String?) {
    if (contactId != null && contacts.none { it.id == contactId && it.ledgerId == ledgerId }) {
        throw ApiError(400, "人员不存在")
    }
}

private fun checkEntryAmount(amount: Double?, recordKind: String?) {
    val help = recordKind == "help_received" || recordKind == "help_given"
    if (amount == null || amount < 0 || (amount == 0.0 && !help)) throw ApiError(400, "金额必须大于0")
}

private fun checkDate(date: String?): String? =
    date?.also { runCatching { LocalDate.parse(it) }.getOrElse { throw ApiError(400, "日期无效") } }

private fun checkSchedule(scheduleType: String?, weekday: Int?, monthDay: Int?) {
    when (scheduleType) {
        "daily" -> {}
        "weekly" -> if (weekday == null || weekday !in 1..7) throw ApiError(400, "请选择星期")
        "monthly" -> if (monthDay == null || monthDay !in 1..31) throw ApiError(400, "请选择每月日期")
        else -> throw ApiError(400, "周期无效")
    }
}

private fun AccountingAutoRule.isDue(date: LocalDate): Boolean = when (scheduleType) {
    "daily" -> true
    "weekly" -> date.dayOfWeek.value == weekday
    "monthly" -> date.dayOfMonth == minOf(monthDay ?: 1, date.lengthOfMonth())
    else -> false
}

/** Writes, for each enabled rule, a pending entry on every due date up to today not written before. */
private fun AccountingStore.generatePending() {
    val today = today()
    for (rule in autoRules.filter { it.enabled }) {
        val start = rule.startDate?.let { LocalDate.parse(it) } ?: continue
        val end = rule.endDate?.let { minOf(LocalDate.parse(it), today) } ?: today
        var d = start
        while (!d.isAfter(end)) {
            val key = "${rule.id}@$d"
            if (rule.isDue(d) && generated.add(key)) {
                val t = now()
                entries += AccountingEntry(
                    id = id("e"), ledgerId = rule.ledgerId, categoryId = rule.categoryId, entryType = rule.entryType,
                    amount = rule.amount, entryDate = d.toString(), note = rule.note, contactId = rule.contactId,
                    status = "pending_auto", autoRuleId = rule.id, createdAt = t, updatedAt = t,
                )
            }
            d = d.plusDays(1)
        }
    }
}

fun Routes.accountingRoutes(backend: StubBackend) {
    get("accounting") { call ->
        val s = call.accounting()
        synchronized(s) {
            if (s.ledgers.isEmpty()) s.addLedger("默认账本")
            s.generatePending()
            AccountingData(
                ledgers = s.ledgers.sortedBy { it.sortOrder },
                categories = s.categories.sortedBy { it.sortOrder },
                entries = s.entries.toList(),
                templates = s.templates.sortedBy { it.sortOrder },
                contacts = s.contacts.sortedBy { it.sortOrder },
                contactRelationships = s.relationships.sortedBy { it.sortOrder },
                autoRules = s.autoRules.toList(),
                maxLedgersPerUser = s.maxLedgers,
            )
        }
    }

    // Ledgers
    post("accounting/ledgers") { call ->
        val s = call.accounting()
        val req = call.body(CreateAccountingLedgerRequest::class.java)
        synchronized(s) {
            val name = requireName(req.name, "账本名称")
            if (s.ledgers.size >= s.maxLedgers) throw ApiError(400, "账本数量已达上限（${s.maxLedgers}）")
            s.addLedger(name, req.description, req.currency)
        }
    }
    put("accounting/ledgers/{id}") { call ->
        val s = call.accounting()
        val req = call.body(UpdateAccountingLedgerRequest::class.java)
        synchronized(s) {
            var l = s.ledger(call.param("id"))
            if (call.has("name")) l = l.copy(name = requireName(req.name, "账本名称"))
            if (call.has("description")) l = l.copy(description = req.description)
            if (req.currency != null) l = l.copy(currency = req.currency!!)
            if (req.sortOrder != null) l = l.copy(sortOrder = req.sortOrder!!)
            if (req.updateMonthGoals == true) {
                if ((req.monthIncomeTarget ?: 0.0) < 0 || (req.monthExpenseTarget ?: 0.0) < 0) throw ApiError(400, "目标金额无效")
                l = l.copy(monthIncomeTarget = req.monthIncomeTarget, monthExpenseTarget = req.monthExpenseTarget)
            }
            l = l.copy(updatedAt = now())
            s.ledgers.replaceAll { if (it.id == l.id) l else it }
            l
        }
    }
    delete("accounting/ledgers/{id}") { call ->
        val s = call.accounting()
        synchronized(s) {
            val l = s.ledger(call.param("id"))
            if (s.ledgers.size <= 1) throw ApiError(400, "至少保留一个账本")
            s.ledgers.remove(l)
            s.categories.removeIf { it.ledgerId == l.id }
            s.entries.removeIf { it.ledgerId == l.id }
            s.templates.removeIf { it.ledgerId == l.id }
            s.contacts.removeIf { it.ledgerId == l.id }
            s.relationships.removeIf { it.ledgerId == l.id }
            s.autoRules.removeIf { it.ledgerId == l.id }
            null
        }
    }

    // Categories
    post("accounting/categories") { call ->
        val s = call.accounting()
        val req = call.body(CreateAccountingCategoryRequest::class.java)
        synchronized(s) {
            val ledger = s.ledger(req.ledgerId)
            val name = requireName(req.name, "分类名称")
            checkType(req.categoryType)
            val t = now()
            AccountingCategory(
                id = s.id("c"), ledgerId = ledger.id, name = name, categoryType = req.categoryType, icon = req.icon,
                sortOrder = (s.categories.filter { it.ledgerId == ledger.id && it.systemKey == null }.maxOfOrNull { it.sortOrder } ?: -1) + 1,
                createdAt = t, updatedAt = t,
            ).also { s.categories += it }
        }
    }
    put("accounting/categories/{id}") { call ->
        val s = call.accounting()
        val req = call.body(UpdateAccountingCategoryRequest::class.java)
        synchronized(s) {
            var c = s.categories.firstOrNull { it.id == call.param("id") } ?: throw ApiError(404, "分类不存在")
            if (!c.userDeletable || !c.userVisible) throw ApiError(400, "系统分类不可修改")
            if (call.has("name")) c = c.copy(name = requireName(req.name, "分类名称"))
            if (req.categoryType != null) c = c.copy(categoryType = req.categoryType!!.also { checkType(it) })
            if (call.has("icon")) c = c.copy(icon = req.icon)
            if (req.sortOrder != null) c = c.copy(sortOrder = req.sortOrder!!)
            c = c.copy(updatedAt = now())
            s.categories.replaceAll { if (it.id == c.id) c else it }
            c
        }
    }
    delete("accounting/categories/{id}") { call ->
        val s = call.accounting()
        synchronized(s) {
            val c = s.categories.firstOrNull { it.id == call.param("id") } ?: throw ApiError(404, "分类不存在")
            if (!c.userDeletable) throw ApiError(400, "系统分类不可删除")
            s.categories.remove(c)
            null
        }
    }

    // Entries
    post("accounting/entries") { call ->
        val s = call.accounting()
        val req = call.body(CreateAccountingEntryRequest::class.java)
        synchronized(s) {
            val ledger = s.ledger(req.ledgerId)
            checkType(req.entryType)
            checkEntryAmount(if (call.has("amount")) req.amount else null, req.recordKind)
            s.checkCategory(ledger.id, req.categoryId)
            s.checkContact(ledger.id, req.contactId)
            val t = now()
            AccountingEntry(
                id = s.id("e"), ledgerId = ledger.id, categoryId = req.categoryId, entryType = req.entryType,
                amount = req.amount, entryDate = checkDate(req.entryDate) ?: today().toString(), note = req.note,
                contactId = req.contactId, recordKind = req.recordKind, helpLevel = req.helpLevel,
                status = "confirmed", createdAt = t, updatedAt = t,
            ).also { s.entries += it }
        }
    }
    put("accounting/entries/{id}") { call ->
        val s = call.accounting()
        val req = call.body(UpdateAccountingEntryRequest::class.java)
        synchronized(s) {
            val e = s.entries.firstOrNull { it.id == call.param("id") } ?: throw ApiError(404, "流水不存在")
            checkType(req.entryType)
            checkEntryAmount(if (call.has("amount")) req.amount else null, req.recordKind)
            s.checkCategory(e.ledgerId, req.categoryId)
            s.checkContact(e.ledgerId, req.contactId)
            val date = checkDate(req.entryDate) ?: throw ApiError(400, "日期无效")
            val updated = e.copy(
                categoryId = req.categoryId, entryType = req.entryType, amount = req.amount, entryDate = date,
                note = req.note, contactId = req.contactId, recordKind = req.recordKind, helpLevel = req.helpLevel,
                updatedAt = now(),
            )
            s.entries.replaceAll { if (it.id == e.id) updated else it }
            updated
        }
    }
    delete("accounting/entries/{id}") { call ->
        val s = call.accounting()
        synchronized(s) {
            if (!s.entries.removeIf { it.id == call.param("id") }) throw ApiError(404, "流水不存在")
            null
        }
    }
    post("accounting/entries/{id}/confirm") { call ->
        val s = call.accounting()
        synchronized(s) {
            val e = s.entries.firstOrNull { it.id == call.param("id") } ?: throw ApiError(404, "流水不存在")
            val confirmed = if (e.status == "confirmed") e else e.copy(status = "confirmed", updatedAt = now())
            s.entries.replaceAll { if (it.id == e.id) confirmed else it }
            confirmed
        }
    }

    // Templates
    post("accounting/templates") { call ->
        val s = call.accounting()
        val req = call.body(CreateAccountingEntryTemplateRequest::class.java)
        synchronized(s) {
            val ledger = s.ledger(req.ledgerId)
            val name = requireName(req.name, "模板名称")
            checkType(req.entryType)
            s.checkCategory(ledger.id, req.categoryId)
            val t = now()
            AccountingEntryTemplate(
                id = s.id("t"), ledgerId = ledger.id, name = name, entryType = req.entryType, amount = req.amount,
                categoryId = req.categoryId, note = req.note, icon = req.icon,
                sortOrder = (s.templates.filter { it.ledgerId == ledger.id }.maxOfOrNull { it.sortOrder } ?: -1) + 1,
                createdAt = t, updatedAt = t,
            ).also { s.templates += it }
        }
    }
    put("accounting/templates/{id}") { call ->
        val s = call.accounting()
        val req = call.body(UpdateAccountingEntryTemplateRequest::class.java)
        synchronized(s) {
            var t = s.templates.firstOrNull { it.id == call.param("id") } ?: throw ApiError(404, "模板不存在")
            if (call.has("name")) t = t.copy(name = requireName(req.name, "模板名称"))
            if (req.entryType != null) t = t.copy(entryType = req.entryType!!.also { checkType(it) })
            s.checkCategory(t.ledgerId, req.categoryId)
            if (req.sortOrder != null) t = t.copy(sortOrder = req.sortOrder!!)
            t = t.copy(amount = req.amount, categoryId = req.categoryId, note = req.note, icon = req.icon, updatedAt = now())
            s.templates.replaceAll { if (it.id == t.id) t else it }
            t
        }
    }
    delete("accounting/templates/{id}") { call ->
        val s = call.accounting()
        synchronized(s) {
            if (!s.templates.removeIf { it.id == call.param("id") }) throw ApiError(404, "模板不存在")
            null
        }
    }

    // Contacts and their relationships
    post("accounting/contacts") { call ->
        val s = call.accounting()
        val req = call.body(CreateAccountingContactRequest::class.java)
        synchronized(s) {
            val ledger = s.ledger(req.ledgerId)
            val name = requireName(req.name, "姓名")
            val t = now()
            AccountingContact(
                id = s.id("p"), ledgerId = ledger.id, name = name, note = req.note, relationshipId = req.relationshipId,
                sortOrder = (s.contacts.filter { it.ledgerId == ledger.id }.maxOfOrNull { it.sortOrder } ?: -1) + 1,
                createdAt = t, updatedAt = t,
            ).also { s.contacts += it }
        }
    }
    put("accounting/contacts/{id}") { call ->
        val s = call.accounting()
        val req = call.body(UpdateAccountingContactRequest::class.java)
        synchronized(s) {
            var c = s.contacts.firstOrNull { it.id == call.param("id") } ?: throw ApiError(404, "人员不存在")
            if (call.has("name")) c = c.copy(name = requireName(req.name, "姓名"))
            if (req.sortOrder != null) c = c.copy(sortOrder = req.sortOrder!!)
            c = c.copy(note = req.note, relationshipId = req.relationshipId, updatedAt = now())
            s.contacts.replaceAll { if (it.id == c.id) c else it }
            c
        }
    }
    delete("accounting/contacts/{id}") { call ->
        val s = call.accounting()
        synchronized(s) {
            if (!s.contacts.removeIf { it.id == call.param("id") }) throw ApiError(404, "人员不存在")
            null
        }
    }
    post("accounting/contact-relationships") { call ->
        val s = call.accounting()
        val req = call.body(CreateAccountingContactRelationshipRequest::class.java)
        synchronized(s) {
            val ledger = s.ledger(req.ledgerId)
            val t = now()
            AccountingContactRelationship(
                id = s.id("r"), ledgerId = ledger.id, name = requireName(req.name, "关系名称"),
                sortOrder = (s.relationships.maxOfOrNull { it.sortOrder } ?: -1) + 1, createdAt = t, updatedAt = t,
            ).also { s.relationships += it }
        }
    }
    put("accounting/contact-relationships/{id}") { call ->
        val s = call.accounting()
        val req = call.body(UpdateAccountingContactRelationshipRequest::class.java)
        synchronized(s) {
            var r = s.relationships.firstOrNull { it.id == call.param("id") } ?: throw ApiError(404, "关系不存在")
            if (call.has("name")) r = r.copy(name = requireName(req.name, "关系名称"))
            if (req.sortOrder != null) r = r.copy(sortOrder = req.sortOrder!!)
            r = r.copy(updatedAt = now())
            s.relationships.replaceAll { if (it.id == r.id) r else it }
            r
        }
    }
    delete("accounting/contact-relationships/{id}") { call ->
        val s = call.accounting()
        synchronized(s) {
            if (!s.relationships.removeIf { it.id == call.param("id") }) throw ApiError(404, "关系不存在")
            null
        }
    }

    // Auto rules
    get("accounting/auto-rules") { call ->
        val s = call.accounting()
        val ledgerId = call.query["ledgerId"]
        synchronized(s) { s.autoRules.filter { ledgerId == null || it.ledgerId == ledgerId } }
    }
    post("accounting/auto-rules") { call ->
        val s = call.accounting()
        val req = call.body(CreateAccountingAutoRuleRequest::class.java)
        synchronized(s) {
            val ledger = s.ledger(req.ledgerId)
            val name = requireName(req.name, "规则名称")
            checkType(req.entryType)
            checkEntryAmount(if (call.has("amount")) req.amount else null, null)
            s.checkCategory(ledger.id, req.categoryId)
            s.checkContact(ledger.id, req.contactId)
            checkSchedule(req.scheduleType, req.weekday, req.monthDay)
            val t = now()
            AccountingAutoRule(
                id = s.longId(), ledgerId = ledger.id, name = name, entryType = req.entryType, amount = req.amount,
                categoryId = req.categoryId, note = req.note, contactId = req.contactId, scheduleType = req.scheduleType,
                weekday = req.weekday.takeIf { req.scheduleType == "weekly" },
                monthDay = req.monthDay.takeIf { req.scheduleType == "monthly" },
                enabled = req.enabled ?: true, startDate = checkDate(req.startDate) ?: today().toString(),
                endDate = checkDate(req.endDate), createdAt = t, updatedAt = t,
            ).also { s.autoRules += it }
        }
    }
    put("accounting/auto-rules/{id}") { call ->
        val s = call.accounting()
        val req = call.body(UpdateAccountingAutoRuleRequest::class.java)
        synchronized(s) {
            val id = call.longParam("id")
            var r = s.autoRules.firstOrNull { it.id == id } ?: throw ApiError(404, "规则不存在")
            if (req.name != null) r = r.copy(name = requireName(req.name, "规则名称"))
            if (req.entryType != null) r = r.copy(entryType = req.entryType!!.also { checkType(it) })
            if (req.amount != null) r = r.copy(amount = req.amount!!.also { checkEntryAmount(it, null) })
            if (call.has("categoryId")) r = r.copy(categoryId = req.categoryId.also { s.checkCategory(r.ledgerId, it) })
            if (call.has("note")) r = r.copy(note = req.note)
            if (call.has("contactId")) r = r.copy(contactId = req.contactId.also { s.checkContact(r.ledgerId, it) })
            if (req.scheduleType != null) r = r.copy(scheduleType = req.scheduleType!!)
            if (req.weekday != null) r = r.copy(weekday = req.weekday)
            if (req.monthDay != null) r = r.copy(monthDay = req.monthDay)
            checkSchedule(r.scheduleType, r.weekday, r.monthDay)
            if (req.enabled != null) r = r.copy(enabled = req.enabled!!)
            if (req.startDate != null) r = r.copy(startDate = checkDate(req.startDate))
            if (req.endDate != null) r = r.copy(endDate = checkDate(req.endDate))
            if (req.clearEndDate == true) r = r.copy(endDate = null)
            r = r.copy(updatedAt = now())
            s.autoRules.replaceAll { if (it.id == r.id) r else it }
            r
        }
    }
    delete("accounting/auto-rules/{id}") { call ->
        val s = call.accounting()
        synchronized(s) {
            val id = call.longParam("id")
            if (!s.autoRules.removeIf { it.id == id }) throw ApiError(404, "规则不存在")
            null
        }
    }
}
