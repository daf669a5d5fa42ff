package com.tordabex.app.ui.checkin

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.tordabex.app.data.ApiClient
import com.tordabex.app.data.AuthStore
import com.tordabex.app.data.model.CheckinItem
import com.tordabex.app.data.model.CreateCheckinItemRequest
import com.tordabex.app.data.model.UpdateCheckinItemRequest
import com.tordabex.app.domain.CheckinStats
import com.tordabex.app.data.model.CreateRewardRuleRequest
import com.tordabex.app.data.model.UpdateRewardRuleRequest
import com.tordabex.stub.CheckinStore
import com.tordabex.stub.StubBackend
import com.tordabex.stub.UserData
import java.time.Duration
import java.time.LocalTime
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assume.assumeTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The check-in jobs through the view model against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class CheckinViewModelTest {
    private lateinit var backend: StubBackend
    private lateinit var vm: CheckinViewModel
    private lateinit var user: UserData
    private val messages = mutableListOf<Pair<String, Boolean>>()
    private val onDone: (String, Boolean) -> Unit = { msg, err -> messages += msg to err }

    @Before
    fun setUp() {
        // The port is shared with other test runs on this machine: wait for it to be free.
        var started: StubBackend? = null
        for (i in 0 until 900) {
            started = runCatching { StubBackend().start() }.getOrNull() ?: continue.also { Thread.sleep(200) }
            break
        }
        backend = started!!
        val app = ApplicationProvider.getApplicationContext<Application>()
        user = backend.createUser("t")
        AuthStore(app).saveSession(backend.issueToken(user), user.id.toString(), "t")
        ApiClient.reset(app)
        vm = CheckinViewModel(app)
        waitFor { vm.uiState.value.data != null }
    }

    @After
    fun tearDown() {
        if (::backend.isInitialized) backend.stop()
    }

    private fun waitFor(cond: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (cond()) return
            Thread.sleep(10)
        }
        throw AssertionError("condition not met; messages: $messages; error: ${vm.uiState.value.error}")
    }

    /** Runs an action and waits for its message and the reload that follows it. */
    private fun act(action: () -> Unit): Pair<String, Boolean> {
        val n = messages.size
        action()
        waitFor { messages.size > n }
        return messages.last()
    }

    private fun create(name: String, type: String = "daily", count: Int = 1, time: String = "", days: String? = null) =
        act { vm.createItem(CreateCheckinItemRequest(name, "", type, availableTime = time, scheduleDays = days, executionCount = count), onDone) }

    private fun item(name: String): CheckinItem = vm.personItems().first { it.name == name }

    @Test
    fun openLoadsDefaultPersonAndTodayPlan() {
        val s = vm.uiState.value
        assertEquals(1, s.data!!.persons.size)
        assertEquals(s.data!!.persons[0].id, s.activePersonId)
        assertFalse(s.loading)
        create("喝水", count = 4)
        waitFor { vm.personItems().isNotEmpty() }
        val overview = vm.overview()!!
        assertEquals(1, overview.todayScheduled)
        assertEquals(0, overview.todayCompleted)
        assertEquals(listOf("喝水"), vm.homeModuleTodayItems().map { it.name })
        assertEquals("照着做就好，一项一项完成", overview.encouragement)
    }

    @Test
    fun personsAddRenameSwitchDeleteAndLimit() {
        assertEquals("人员已添加" to false, act { vm.createPerson(" 小明 ", onDone) })
        waitFor { vm.uiState.value.data!!.persons.size == 2 }
        val p = vm.uiState.value.data!!.persons.first { it.name == "小明" }
        assertEquals(p.id, vm.uiState.value.activePersonId)
        create("跑步")
        assertEquals("人员已更新" to false, act { vm.updatePerson(p.id, "小红", onDone) })
        waitFor { vm.uiState.value.data!!.persons.any { it.name == "小红" } }
        val first = vm.uiState.value.data!!.persons[0].id
        vm.selectPerson(first)
        assertTrue(vm.personItems().isEmpty())
        assertEquals("人员已删除" to false, act { vm.deletePerson(p.id, onDone) })
        waitFor { vm.uiState.value.data!!.persons.size == 1 && vm.uiState.value.data!!.items.isEmpty() }
        repeat(4) { i -> act { vm.createPerson("p$i", onDone) } }
        waitFor { vm.uiState.value.data!!.persons.size == 5 }
        assertEquals("打卡人员数量已达上限（5）" to true, act { vm.createPerson("x", onDone) })
    }

    @Test
    fun itemsCreateEditDeleteAndLimit() {
        assertEquals("打卡项已创建" to false, create("阅读", type = "weekdays", days = "1,3,5", time = "07:30"))
        waitFor { vm.personItems().isNotEmpty() }
        val it0 = item("阅读")
        assertEquals("1,3,5", it0.scheduleDays)
        assertEquals("07:30", it0.availableTime)
        assertEquals("打卡项已更新" to false, act { vm.updateItem(it0.id, UpdateCheckinItemRequest(name = "读书", availableTime = ""), onDone) })
        waitFor { vm.personItems().any { it.name == "读书" } }
        assertNull(item("读书").availableTime)
        assertEquals("打卡项已删除" to false, act { vm.deleteItem(it0.id, onDone) })
        waitFor { vm.personItems().isEmpty() }
        repeat(20) { create("i$it") }
        waitFor { vm.personItems().size == 20 }
        assertEquals("该人员的打卡项数量已达上限（20）" to true, create("x"))
    }

    @Test
    fun checkInCountsUpThenUndoes() {
        create("喝水", count = 2)
        waitFor { vm.personItems().isNotEmpty() }
        assertEquals("已记录 1/2，继续加油！" to false, act { vm.toggleCheckin(item("喝水"), onDone) })
        assertEquals("打卡完成，继续保持！" to false, act { vm.toggleCheckin(item("喝水"), onDone) })
        assertEquals(1, vm.overview()!!.todayCompleted)
        assertEquals(4, vm.heatmap().last().level)
        assertEquals("已取消今日打卡" to false, act { vm.toggleCheckin(item("喝水"), onDone) })
        assertTrue(vm.personLogs().isEmpty())
    }

    @Test
    fun checkInGatesOnTimeAndDonePeriod() {
        val now = LocalTime.now(ZoneId.of("Asia/Shanghai"))
        assumeTrue(now.isBefore(LocalTime.of(23, 50)))
        create("晚读", time = "23:55")
        create("周跑", type = "weekly")
        waitFor { vm.personItems().size == 2 }
        vm.toggleCheckin(item("晚读"), onDone)
        assertEquals("尚未到可打卡时间（23:55 起）" to true, messages.last())
        val today = vm.uiState.value.nowDate
        val other = CheckinStats.periodStart("weekly", today).let { if (it == today) it.plusDays(1) else it }
        runBlocking { vm.repo.checkin(item("周跑").id, CheckinStats.toDateKey(other)) }
        vm.load()
        waitFor { vm.personLogs().isNotEmpty() }
        vm.toggleCheckin(item("周跑"), onDone)
        assertEquals("本周已完成打卡" to true, messages.last())
    }

    @Test
    fun detailMatrixFollowsItemChoice() {
        create("a")
        create("b")
        waitFor { vm.personItems().size == 2 }
        vm.openDetail()
        assertEquals(7, vm.detailMatrix().dates.size)
        assertEquals(2, vm.detailMatrix().rows.size)
        vm.toggleDetailItem(item("a").id)
        assertEquals(listOf("b"), vm.detailMatrix().rows.map { it.itemName })
        vm.setDetailRange(CheckinStats.DetailRange.LAST_30)
        assertEquals(30, vm.detailMatrix().dates.size)
        vm.selectAllDetailItems()
        assertEquals(2, vm.detailMatrix().rows.size)
    }

    private fun rule(name: String, itemId: String, target: Int = 1, mode: String = "once", days: Int? = null) =
        act {
            vm.createRewardRule(
                CreateRewardRuleRequest(
                    personId = "", name = name, linkedItemId = itemId, achieveType = "cumulative", targetCount = target,
                    rewardMode = mode, validityType = if (days == null) "forever" else "days", validityDays = days,
                ),
                onDone,
            )
        }

    private fun reload() {
        val before = vm.uiState.value.data
        vm.load()
        waitFor { vm.uiState.value.data !== before }
    }

    @Test
    fun rewardRulesCreateEditToggleDelete() {
        create("跑步", count = 2)
        waitFor { vm.personItems().isNotEmpty() }
        val itemId = item("跑步").id
        assertEquals("奖励规则已创建" to false, rule("看电影", itemId, target = 3))
        waitFor { vm.personRewardRules().isNotEmpty() }
        val r = vm.personRewardRules().single()
        assertEquals(listOf(0, 3, "累计完成 0/3 天"), listOf(r.progressCurrent, r.progressTarget, r.progressLabel))
        act { vm.toggleCheckin(item("跑步"), onDone) }
        reload()
        // One check-in of two is no completed day yet.
        assertEquals(0, vm.personRewardRules().single().progressCurrent)
        assertEquals("奖励规则已更新" to false, act { vm.updateRewardRule(r.id, UpdateRewardRuleRequest(name = "看两场电影"), onDone) })
        waitFor { vm.personRewardRules().single().name == "看两场电影" }
        assertEquals("规则已停用" to false, act { vm.setRewardRuleEnabled(r, false, onDone) })
        waitFor { !vm.personRewardRules().single().enabled }
        assertEquals("奖励规则已删除" to false, act { vm.deleteRewardRule(r.id, onDone) })
        waitFor { vm.personRewardRules().isEmpty() }
    }

    @Test
    fun rewardGrantedWhenTargetReached() {
        create("跑步")
        waitFor { vm.personItems().isNotEmpty() }
        val itemId = item("跑步").id
        rule("一次", itemId, days = 10)
        rule("重复", itemId, mode = "repeat")
        rule("停用", itemId)
        waitFor { vm.personRewardRules().size == 3 }
        act { vm.setRewardRuleEnabled(vm.personRewardRules().first { it.name == "停用" }, false, onDone) }
        waitFor { vm.personRewardRules().any { !it.enabled } }
        act { vm.toggleCheckin(item("跑步"), onDone) }
        reload()
        val pending = vm.pendingRewardInstances()
        assertEquals(setOf("一次", "重复"), pending.map { it.name }.toSet())
        val once = pending.first { it.name == "一次" }
        assertEquals(vm.uiState.value.nowDate.plusDays(10).toString(), once.expiresOn)
        val rules = vm.personRewardRules().associateBy { it.name }
        assertTrue(rules.getValue("一次").finished)
        assertFalse(rules.getValue("重复").finished)
        assertEquals(0, rules.getValue("重复").progressCurrent)
        // Undoing and checking in again on the same day grants nothing more.
        act { vm.toggleCheckin(item("跑步"), onDone) }
        act { vm.toggleCheckin(item("跑步"), onDone) }
        reload()
        assertEquals(2, vm.personRewardInstances().size)
    }

    @Test
    fun rewardUseUnuseExtendAndExpire() {
        create("跑步")
        waitFor { vm.personItems().isNotEmpty() }
        rule("奖励", item("跑步").id, days = 2)
        waitFor { vm.personRewardRules().isNotEmpty() }
        act { vm.toggleCheckin(item("跑步"), onDone) }
        reload()
        val r = vm.pendingRewardInstances().single()
        assertTrue(r.expiringSoon)
        assertEquals("奖励已使用" to false, act { vm.useRewardInstance(r.id, onDone) })
        waitFor { vm.historyRewardInstances().isNotEmpty() }
        assertEquals("used", vm.historyRewardInstances().single().status)
        assertEquals("该奖励已使用" to true, act { vm.useRewardInstance(r.id, onDone) })
        assertEquals("已撤销使用" to false, act { vm.unuseRewardInstance(r.id, onDone) })
        waitFor { vm.pendingRewardInstances().isNotEmpty() }
        assertEquals("延期天数需大于 0" to true, act { vm.extendRewardInstance(r.id, 0, onDone) })
        assertEquals("已延期 5 天" to false, act { vm.extendRewardInstance(r.id, 5, onDone) })
        waitFor { vm.pendingRewardInstances().single().expiresOn == vm.uiState.value.nowDate.plusDays(7).toString() }
        // Two weeks later the reward has expired: it shows in the history and can't be used.
        val store = user.store("checkin") { CheckinStore() }
        synchronized(store) { store.instances.replaceAll { it.copy(expiresOn = vm.uiState.value.nowDate.minusDays(7).toString()) } }
        reload()
        assertEquals("expired", vm.historyRewardInstances().single().status)
        assertEquals("该奖励已过期" to true, act { vm.useRewardInstance(r.id, onDone) })
        act { vm.extendRewardInstance(r.id, 3, onDone) }
        waitFor { vm.pendingRewardInstances().isNotEmpty() }
    }

    @Test
    fun rewardsOrderedByExpiryAndHistoryByLastChange() {
        create("跑步")
        waitFor { vm.personItems().isNotEmpty() }
        val itemId = item("跑步").id
        rule("长期", itemId)
        rule("十天", itemId, days = 10)
        rule("两天", itemId, days = 2)
        rule("五天", itemId, days = 5)
        waitFor { vm.personRewardRules().size == 4 }
        act { vm.toggleCheckin(item("跑步"), onDone) }
        reload()
        assertEquals(listOf("两天", "五天", "十天", "长期"), vm.pendingRewardInstances().map { it.name })
        val byName = vm.pendingRewardInstances().associateBy { it.name }
        act { vm.useRewardInstance(byName.getValue("十天").id, onDone) }
        Thread.sleep(5)
        act { vm.useRewardInstance(byName.getValue("两天").id, onDone) }
        waitFor { vm.historyRewardInstances().size == 2 }
        assertEquals(listOf("两天", "十天"), vm.historyRewardInstances().map { it.name })
    }
}
