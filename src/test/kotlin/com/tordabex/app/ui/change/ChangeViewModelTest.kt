package com.tordabex.app.ui.change

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.tordabex.app.data.ApiClient
import com.tordabex.app.data.AuthStore
import com.tordabex.app.data.model.ChangeItemDefRequest
import com.tordabex.app.data.model.ChangeReportView
import com.tordabex.stub.StubBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The change jobs through ChangeViewModel against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class ChangeViewModelTest {
    private lateinit var backend: StubBackend
    private lateinit var vm: ChangeViewModel

    @Before
    fun setUp() {
        backend = StubBackend().start()
        val u = backend.createUser("t")
        val app = ApplicationProvider.getApplicationContext<Application>()
        AuthStore(app).saveSession(backend.issueToken(u), u.id.toString(), u.username)
        ApiClient.reset(app)
        vm = ChangeViewModel(app)
        await { !vm.uiState.value.loading }
    }

    @After
    fun tearDown() = backend.stop()

    private fun await(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!cond()) {
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    /** Waits until the view model's state has stayed the same for half a second (trailing reloads done). */
    private fun settle() {
        var last = vm.uiState.value
        var since = System.currentTimeMillis()
        await {
            val now = vm.uiState.value
            if (now != last) { last = now; since = System.currentTimeMillis() }
            System.currentTimeMillis() - since > 500
        }
    }

    private fun <T> result(start: ((T) -> Unit) -> Unit): T {
        var out: Result<T>? = null
        start { out = Result.success(it) }
        await { out != null }
        return out!!.getOrThrow()
    }

    private fun createTrack(name: String, items: List<ChangeItemDefRequest>): String {
        vm.confirmCreateFromTemplate(null)
        val id = result<String?> { done -> vm.saveTrack(name, null, items) { err, id, _ -> assertNull(err); done(id) } }!!
        await { vm.uiState.value.data?.tracks?.any { it.id == id } == true }
        return id
    }

    private fun addRecord(date: String, vararg values: ChangeValueInput) {
        vm.openCreateRecord()
        val s = vm.uiState.value
        assertNull(result<String?> { vm.saveRecord(s.recordSessionId, date, values.toList(), it) })
    }

    @Test
    fun openListsTracksWithLatestValuesAndHomePreview() {
        val id = createTrack("体重", listOf(ChangeItemDefRequest(name = "体重", itemType = "number", unit = "kg")))
        vm.openDetail(id)
        await { vm.uiState.value.detailTrack?.items?.isNotEmpty() == true && !vm.uiState.value.detailRecordsLoadingMore }
        val w = vm.uiState.value.detailTrack!!.items[0].id
        addRecord("2026-01-01", ChangeValueInput(w, "number", 60.0))
        addRecord("2026-03-01", ChangeValueInput(w, "number", 57.5))
        repeat(3) { createTrack("t$it", emptyList()) }
        vm.load()
        await { vm.uiState.value.data?.tracks?.first()?.latestNumber == 57.5 }
        val t = vm.uiState.value.data!!.tracks.first()
        assertEquals("kg", t.latestNumberUnit)
        assertEquals(-2.5, t.delta30d!!, 1e-9)
        assertEquals("2026-03-01", t.latestRecordDate)
        assertEquals(3, vm.homePreview().size)
    }

    @Test
    fun createFromTemplateThenEditAndDeleteTrack() {
        vm.openCreateTrack()
        await { vm.uiState.value.templates.isNotEmpty() }
        val tpl = vm.uiState.value.templates.first()
        vm.confirmCreateFromTemplate(tpl.id)
        assertEquals(tpl, vm.uiState.value.editorTemplateSeed)
        val items = tpl.items.map { ChangeItemDefRequest(name = it.name, itemType = it.itemType, unit = it.unit) }
        val blank = result<String?> { done -> vm.saveTrack(" ", null, items) { err, _, _ -> done(err) } }
        assertNotNull(blank)
        val id = result<String?> { done -> vm.saveTrack(tpl.name, null, items) { _, id, _ -> done(id) } }!!
        await { vm.uiState.value.data?.tracks?.size == 1 }
        val track = vm.uiState.value.data!!.tracks[0]
        assertEquals(tpl.items.map { it.name }, track.items.map { it.name })

        // Edit: the second item moves first, the first is removed, one is added.
        vm.openEditTrack(track)
        val edited = listOf(
            ChangeItemDefRequest(id = track.items[1].id, name = "改名", itemType = track.items[1].itemType),
            ChangeItemDefRequest(name = "新项", itemType = "select", options = listOf("a", "b")),
        )
        assertNull(result<String?> { done -> vm.saveTrack("新名", null, edited) { err, _, _ -> done(err) } })
        await { vm.uiState.value.data?.tracks?.firstOrNull()?.name == "新名" }
        val after = vm.uiState.value.data!!.tracks[0].items
        assertEquals(listOf("改名", "新项"), after.map { it.name })
        assertEquals(track.items[1].id, after[0].id)

        assertNull(result<String?> { vm.deleteTrack(id, it) })
        await { vm.uiState.value.data?.tracks?.isEmpty() == true }
    }

    @Test
    fun detailPagesRecordsNewestFirstAndRecordsAreEditedAndDeleted() {
        val id = createTrack("身高", listOf(
            ChangeItemDefRequest(name = "身高", itemType = "number", normalMin = 1.0),
            ChangeItemDefRequest(name = "标签", itemType = "multi_select", options = listOf("a", "b")),
        ))
        vm.openDetail(id)
        await { vm.uiState.value.detailTrack?.items?.size == 2 && !vm.uiState.value.detailRecordsLoadingMore }
        val (h, tag) = vm.uiState.value.detailTrack!!.items.map { it.id }
        for (d in 1..17) addRecord("2026-02-%02d".format(d), ChangeValueInput(h, "number", d.toDouble()))
        settle()
        val s = vm.uiState.value
        assertTrue(s.detailRecordsHasMore)
        assertEquals("2026-02-17", s.detailRecords.first().recordDate)
        assertEquals(1.0, s.detailRecords.first().values[0].normalMin!!, 0.0)
        vm.loadMoreDetailRecords()
        await { vm.uiState.value.detailRecords.size == 17 }
        assertFalse(vm.uiState.value.detailRecordsHasMore)
        assertEquals(17, vm.uiState.value.detailRecords.map { it.id }.toSet().size)

        val rec = vm.uiState.value.detailRecords.last()
        vm.openEditRecord(rec)
        val tags = com.tordabex.app.domain.ChangeFormatters.encodeMultiSelectValues(listOf("a", "b"))
        assertNull(result<String?> {
            vm.saveRecord(vm.uiState.value.recordSessionId, "2026-03-01",
                listOf(ChangeValueInput(h, "number", 0.5), ChangeValueInput(tag, "multi_select", textValue = tags)), it)
        })
        settle()
        val saved = vm.uiState.value.detailRecords.first()
        assertEquals(rec.id, saved.id)
        assertEquals(listOf("a", "b"), com.tordabex.app.domain.ChangeFormatters.parseMultiSelectValues(saved.values[1].textValue))
        assertEquals(0.5, saved.values[0].numberValue!!, 0.0)

        assertNull(result<String?> { vm.deleteRecord(rec.id, it) })
        settle()
        assertEquals(15, vm.uiState.value.detailRecords.size)
        assertTrue(vm.uiState.value.detailRecords.none { it.id == rec.id })
    }

    @Test
    fun displaySettingsAreSavedToTheTrack() {
        val id = createTrack("x", listOf(ChangeItemDefRequest(name = "n", itemType = "number")))
        vm.openDetail(id)
        await { vm.uiState.value.detailTrack?.items?.isNotEmpty() == true }
        val n = vm.uiState.value.detailTrack!!.items[0].id
        val views = listOf(ChangeReportView("trend", null, listOf(n, n)))
        assertNull(result<String?> { vm.updateTrackDisplaySettings(false, true, false, "table", n, "large", views, it) })
        vm.load()
        await { vm.uiState.value.data?.tracks?.first()?.detailViewMode == "table" }
        val t = vm.uiState.value.data!!.tracks.first()
        assertFalse(t.highlightOutOfRangeRed)
        assertFalse(t.showRecordTimeOfDay)
        assertEquals(n, t.tableHeaderItemDefId)
        assertEquals("large", t.tableLayoutSize)
        assertEquals(listOf(ChangeReportView("trend", "time", listOf(n))), t.reportViews)
        assertEquals(1, t.items.size)
    }
}
