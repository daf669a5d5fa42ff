package com.tordabex.app.ui.todo

import android.app.Application
import android.os.Looper
import com.tordabex.app.data.ApiClient
import com.tordabex.app.data.AuthStore
import com.tordabex.app.domain.TodoStats.CompletedFilter
import com.tordabex.app.domain.TodoStats.IncompleteBucket
import com.tordabex.stub.StubBackend
import com.tordabex.stub.UserData
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The todo jobs through TodoViewModel against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class TodoViewModelTest {
    private lateinit var backend: StubBackend
    private lateinit var user: UserData
    private lateinit var app: Application
    private val today = LocalDate.now(ZoneId.of("Asia/Shanghai"))

    @Before
    fun setUp() {
        backend = startBackend()
        app = RuntimeEnvironment.getApplication()
        user = backend.createUser("t")
        AuthStore(app).saveSession(backend.issueToken(user), user.id.toString(), user.username)
        ApiClient.reset(app) // the client keeps the first test's application and with it its token
    }

    @After
    fun tearDown() = backend.stop()

    /** The port is fixed by the app's api_base_url; another run on this machine may hold it for a while. */
    private fun startBackend(): StubBackend {
        repeat(600) { runCatching { return StubBackend().start() }; Thread.sleep(100) }
        return StubBackend().start()
    }

    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    private fun loadedVm() = TodoViewModel(app).also { vm -> waitFor("load") { !vm.uiState.value.loading } }

    /** Runs an action that reports through onDone and returns what it reported. */
    private fun result(action: ((String?) -> Unit) -> Unit): String? {
        var reported = false
        var message: String? = null
        action { message = it; reported = true }
        waitFor("result") { reported }
        return message
    }

    private fun TodoViewModel.save(
        title: String, start: String? = null, end: String? = null, time: String? = null,
        note: String? = null, noDate: Boolean = false,
    ) = result { saveItem(title, start, end, time, note, noDate, it) }

    private fun TodoViewModel.items() = uiState.value.data!!.items

    @Test
    fun openLoadsTheItemsAndAFailedLoadSaysSo() {
        assertNull(loadedVm().save("买菜"))
        val vm = loadedVm()
        assertEquals(listOf("买菜"), vm.items().map { it.title })
        assertNull(vm.uiState.value.error)

        backend.revokeTokens(user)
        var finished = false
        vm.load { finished = true }
        waitFor("reload") { finished }
        assertEquals("未登录或登录已过期", vm.uiState.value.error)
        assertEquals(1, vm.items().size)
    }

    @Test
    fun addingPutsTheTodoInItsBucket() {
        val vm = loadedVm()
        vm.openCreate()
        assertTrue(vm.uiState.value.editorVisible)
        assertNull(vm.save("开会", "$today", "${today.plusDays(3)}", "09:30", "带电脑"))
        assertNull(vm.save("读书", "${today.plusDays(1)}", "${today.plusDays(1)}", time = "08:00", noDate = true))

        val byTitle = vm.items().associateBy { it.title }
        val meeting = byTitle.getValue("开会")
        assertEquals(listOf("$today", "${today.plusDays(3)}", "09:30", "带电脑"),
            listOf(meeting.startDate, meeting.endDate, meeting.dueTime, meeting.note))
        val book = byTitle.getValue("读书")
        assertEquals(listOf(null, null, null), listOf(book.startDate, book.endDate, book.dueTime))
        assertEquals(listOf(IncompleteBucket.TODAY), vm.incompleteSections().map { it.bucket })
        assertEquals("标题不能为空", vm.save(" "))
    }

    @Test
    fun editingChangesAndClearsTimeAndDates() {
        val vm = loadedVm()
        vm.save("跑步", "$today", "$today", "07:00", "五公里")
        val item = vm.items().single()

        vm.openEdit(item)
        assertEquals(item, vm.uiState.value.editorItem)
        assertNull(vm.save("晨跑", "${today.plusDays(1)}", "${today.plusDays(2)}", null, null))
        var edited = vm.items().single()
        assertEquals(listOf("晨跑", "${today.plusDays(1)}", "${today.plusDays(2)}", null, null),
            listOf(edited.title, edited.startDate, edited.endDate, edited.dueTime, edited.note))

        vm.openEdit(edited)
        assertNull(vm.save("晨跑", null, null, null, null, noDate = true))
        edited = vm.items().single()
        assertEquals(listOf(null, null), listOf(edited.startDate, edited.endDate))
        assertEquals(item.id, edited.id)
    }

    @Test
    fun completingMovesBetweenTheTabs() {
        val vm = loadedVm()
        vm.save("洗车", "$today", "$today")
        val item = vm.items().single()

        assertNull(result { vm.toggleCompleted(item, it) })
        assertTrue(vm.incompleteSections().isEmpty())
        val done = vm.completedGroups().single().items.single()
        assertTrue(done.completed)
        assertNotNull(done.completedAt)

        assertNull(result { vm.toggleCompleted(done, it) })
        assertTrue(vm.completedGroups().isEmpty())
        assertEquals(item.id, vm.incompleteSections().single().items.single().id)
        assertNull(vm.items().single().completedAt)
    }

    @Test
    fun deletingRemovesTheTodoAndReportsAFailure() {
        val vm = loadedVm()
        vm.save("扔垃圾")
        val item = vm.items().single()
        assertNull(result { vm.deleteItem(item, it) })
        waitFor("reload") { vm.items().isEmpty() }
        assertEquals("待办不存在", result { vm.deleteItem(item, it) })
    }

    @Test
    fun incompleteBucketsStartCollapsedButToday() {
        val vm = loadedVm()
        vm.save("昨天的", "${today.minusDays(1)}")
        vm.save("今天的", "$today")
        vm.save("明天的", "${today.plusDays(1)}")
        assertEquals(listOf(IncompleteBucket.OVERDUE, IncompleteBucket.TODAY, IncompleteBucket.TOMORROW),
            vm.incompleteSections().map { it.bucket })
        assertEquals(IncompleteBucket.entries.toSet() - IncompleteBucket.TODAY, vm.uiState.value.collapsedBuckets)
        vm.toggleBucket(IncompleteBucket.TODAY)
        vm.toggleBucket(IncompleteBucket.OVERDUE)
        assertEquals(IncompleteBucket.entries.toSet() - IncompleteBucket.OVERDUE, vm.uiState.value.collapsedBuckets)
    }

    @Test
    fun completedTabFiltersByDayAndCustomRange() {
        val vm = loadedVm()
        vm.save("交房租")
        result { vm.toggleCompleted(vm.items().single(), it) }
        vm.selectCompletedTab()
        assertEquals(false, vm.uiState.value.mainTabIncomplete)
        assertEquals(today, vm.completedGroups().single().date)

        vm.setCompletedFilter(CompletedFilter.YESTERDAY)
        assertTrue(vm.completedGroups().isEmpty())
        vm.setCustomRange(today.minusDays(3), null)
        assertTrue(vm.completedGroups().isEmpty())
        vm.setCustomRange(today.minusDays(3), today)
        assertEquals(CompletedFilter.CUSTOM, vm.uiState.value.completedFilter)
        assertEquals(today, vm.completedGroups().single().date)
    }

    @Test
    fun homeCardShowsTheMostRecentlyChangedOpenTodos() {
        val vm = loadedVm()
        assertTrue(vm.homeRecentItems().isEmpty())
        listOf("一", "二", "三").forEach { vm.save(it) }
        result { vm.toggleCompleted(vm.items().first { it.title == "三" }, it) }
        vm.openEdit(vm.items().first { it.title == "一" })
        vm.save("一改")
        assertEquals(listOf("一改", "二"), vm.homeRecentItems().map { it.title })
        assertEquals(listOf("一改"), vm.homeRecentItems(1).map { it.title })
    }
}
