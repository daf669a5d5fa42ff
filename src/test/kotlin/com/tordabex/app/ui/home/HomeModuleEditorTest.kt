package com.tordabex.app.ui.home

import com.tordabex.app.data.HomeLayoutSync
import com.tordabex.app.data.HomeModuleLayout
import com.tordabex.app.data.model.HomeModuleLayoutDto
import org.junit.Assert.assertEquals
import org.junit.Test

/** The layout rules under the home module editor and home (the editor itself runs in SettingsJobsTest). */
class HomeModuleEditorTest {
    @Test
    fun layoutRules() {
        // Unknown, blank and repeated ids are dropped, missing known ids appended; unknown hidden ids dropped.
        val layout = HomeLayoutSync.fromDto(HomeModuleLayoutDto(true, listOf("todo", "x", "", "todo", "change"), listOf("files", "y")))
        assertEquals(HomeModuleLayout(listOf("todo", "change", "trading", "checkin", "accounting", "files"), setOf("files")), layout)
        // Home leaves off hidden and unavailable modules and takes the server's names.
        val home = resolveHomeModules(layout, mapOf("change" to false, "todo" to true), mapOf("todo" to "清单"))
        assertEquals(listOf("清单", "交易纪律", "打卡计划", "记账"), home.map { it.label })
        // Moves count only the listed ids; the others keep their slots.
        assertEquals(listOf("a", "x", "c", "b"), moveAvailableModule(listOf("a", "x", "b", "c"), setOf("a", "b", "c"), 2, 1))
        assertEquals(listOf("a", "b"), moveAvailableModule(listOf("a", "b"), setOf("a", "b"), 0, -1))
    }
}
