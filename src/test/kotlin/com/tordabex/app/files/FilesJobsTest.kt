/*
 * Drives MainActivity under Robolectric through the 学习资料 module, answering the system document
 * picker with files built in the cache directory by FilesTestFiles. After each step it checks
 * three places: the Compose screen, the FilesData read from the signed-in user's store under
 * "files", and the library copy under filesDir. Every test calls open() first, because the helpers
 * that tap, pick or create folders wait for controls that are enabled only once the library has
 * loaded. The waiting helpers poll with compose.waitUntil and call main.idle() before each look at
 * the semantics tree, so work started by a tap can advance before the check.
 */
package com.tordabex.app.files

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.tordabex.app.MainActivityRule
import com.tordabex.app.data.SettingsStore
import com.tordabex.app.data.model.FileLibraryDto
import com.tordabex.app.data.model.FileNodeDto
import com.tordabex.stub.FilesData
import java.io.File
import org.apache.poi.hslf.usermodel.HSLFSlideShow
import org.apache.poi.hssf.usermodel.HSSFWorkbook
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The study-material jobs, each from MainActivity on the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class FilesJobsTest {
    @get:Rule
    val main = MainActivityRule()
    private val compose get() = main.compose
    /**
     * Signed in when the test instance is built, so user.id is fixed before local is resolved.
     */
    private val user = main.signedIn()
    /**
     * Read from the user's store under "files", with FilesData() as the factory. Tests may fill it
     * before open() to seed the cloud side.
     */
    private val cloud: FilesData get() = user.store("files") { FilesData() }
    /**
     * Id of the default library; tree, local and the progress keys used below all hang off it.
     */
    private val root = "filemgr-user-default-root"
    /**
     * Keyed by relative path inside the root library; getValue throws until that library has a
     * node map.
     */
    private val tree get() = cloud.nodes.getValue(root)
    private val work = File(main.app.cacheDir, "made").apply { mkdirs() }
    /**
     * Per-user local copy of the root library; other libraries sit beside it under libs, which is
     * where other.id is looked for later.
     */
    private val local get() = File(main.app.filesDir, "filemanager/${user.id}/libs/$root")

    /** Opens the module and waits for its library (until then no folder can be made). */
    private fun open() {
        main.openModule("学习资料", "导入文件")
        compose.waitUntil(20_000) { main.idle(); compose.onAllNodes(hasText("新建文件夹") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * Matches by substring, so a prefix such as "学习资料（" is enough; gives up after 20 seconds.
     */
    private fun shown(text: String) = compose.waitUntil(20_000) {
        main.idle()
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun gone(text: String) = compose.waitUntil(10_000) {
        main.idle()
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty()
    }

    /** Closes the open file: the list is back at its top. */
    private fun closeFile() {
        // Either label counts as the list having returned.
        main.back()
        compose.waitUntil(10_000) {
            main.idle()
            listOf("按目录", "最近打开").any { compose.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() }
        }
    }

    /** Taps a row of the list (scrolled to it first; a toast may lie over the list's foot). */
    private fun tap(text: String) {
        compose.waitUntil(10_000) {
            main.idle()
            // The row may not be composed yet, so runCatching swallows a failed scroll and the
            // next poll retries it; the last scrollable node is taken as the list.
            runCatching { compose.onAllNodes(hasScrollToIndexAction()).onLast().performScrollToNode(hasText(text)) }.isSuccess
        }
        // A semantics click calls the row's handler directly instead of injecting a touch at its
        // centre, so anything drawn over that spot cannot catch it.
        compose.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)
    }

    /** Taps "导入文件" and answers the system's document picker with these files. */
    private fun pick(vararg files: File) {
        compose.waitUntil(10_000) { main.idle(); compose.onAllNodes(hasText("导入文件") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(hasScrollToIndexAction()).onLast().performScrollToNode(hasText("导入文件"))
        compose.onNodeWithText("导入文件").performClick()
        compose.waitForIdle()
        // Robolectric records the launched intent instead of showing a picker; the test answers it
        // with RESULT_OK, as a picker would.
        main.scenario!!.onActivity { activity ->
            val request = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
            val uris = files.map { FilesTestFiles.uri(it) }
            // The first URI seeds the ClipData and the rest are added as items, so files must not
            // be empty, or first() throws.
            val clip = ClipData.newRawUri("", uris.first()).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().apply { clipData = clip })
        }
    }

    /**
     * Used to compare the vertical order of two rows; the text must match exactly one node.
     */
    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    @Test
    fun openRenamesTheOldRootAndListsFolderCountsPerKind() {
        // Seeds a cloud library that already has nodes; after open() it is renamed, and the
        // default root is not created.
        cloud.libraries["old"] = FileLibraryDto("old", "文件")
        cloud.nodes["old"] = linkedMapOf(
            "课程" to FileNodeDto("1", "old", null, "课程", "课程", directory = true, kind = "FOLDER"),
            "课程/讲义.pdf" to FileNodeDto("2", "old", "1", "讲义.pdf", "课程/讲义.pdf", kind = "PDF"),
            "课程/录像.mp4" to FileNodeDto("3", "old", "1", "录像.mp4", "课程/录像.mp4", kind = "VIDEO"),
        )
        open()
        // The folder 课程 summarises its children by kind: one VIDEO and one PDF.
        shown("视频 1 · PDF 1")
        assertEquals("学习资料", cloud.libraries.getValue("old").name)
        assertFalse(root in cloud.libraries)
    }

    @Test
    fun browseFoldersUpRootByTypeAndSortKept() {
        open()
        // The archive becomes a folder "a", named after the zip without its extension, with x/y
        // kept inside it.
        pick(FilesTestFiles.zip(File(work, "a.zip"), mapOf("x/y/b2.mp3" to "1", "x/y/b10.mp3" to "2", "x/c.pdf" to "3")))
        shown("音频 2")
        tap("a")
        shown("x")
        tap("x")
        shown("c.pdf")
        tap("y")
        shown("b10.mp3")
        // Going up one level from y lands in x again, where c.pdf lives.
        compose.onNodeWithContentDescription("返回上级").performClick()
        shown("c.pdf")
        compose.onNodeWithText("回到根目录").performClick()
        gone("回到根目录")
        // Leaving the module makes the list label disappear.
        main.back()
        gone("按目录")

        compose.onAllNodesWithText("学习资料")[0].performClick()
        // the root reopened on the way home may land after the taps: tap again until the audio shows by name
        compose.waitUntil(10_000) {
            compose.onNodeWithText("音频").performSemanticsAction(SemanticsActions.OnClick)
            compose.onNodeWithText("名称").performSemanticsAction(SemanticsActions.OnClick)
            main.idle()
            runCatching {
                compose.onAllNodes(hasScrollToIndexAction()).onLast().performScrollToNode(hasText("b10.mp3"))
                top("b2.mp3") < top("b10.mp3")
            }.getOrDefault(false)
        }
        // The audio filter hides the PDF.
        compose.onNodeWithText("c.pdf").assertDoesNotExist()
        // The chosen sort is persisted in SettingsStore under the mode's storageKey.
        assertEquals(FilesSortMode.BY_NAME.storageKey, SettingsStore(main.app).getFilesSortMode())
    }

    @Test
    fun createFoldersInTheCurrentFolder() {
        open()
        listOf("甲", "乙").forEach { name ->
            compose.onNodeWithText("新建文件夹").performClick()
            compose.onNode(hasSetTextAction()).performTextInput(name)
            compose.onNodeWithText("创建").performClick()
            shown(name)
            // After creating 甲 the test enters it, so 乙 is created inside and its path becomes
            // 甲/乙.
            if (name == "甲") {
                tap(name)
                shown("回到根目录")
            }
        }
        // The cloud tree is updated asynchronously, hence the wait before its keys are read.
        compose.waitUntil(10_000) { "甲/乙" in tree }
        assertTrue(tree.keys.containsAll(listOf("甲", "甲/乙")))
        assertTrue(File(local, "甲/乙").isDirectory)
    }

    @Test
    fun importArchivesAndFilesFromThePickerAndRefuseTheRest() {
        open()
        val pdf = File(work, "a.pdf").apply { writeText("%PDF-1.4") }
        // Two archives share the base name 资料, so the second lands in 资料(1). download.bin is a zip
        // whatever its extension and is unpacked into download. The .exe is refused with a toast.
        pick(
            FilesTestFiles.zip(File(work, "资料.zip"), mapOf("一/二/a.txt" to "a", "b.docx" to "b")),
            FilesTestFiles.sevenZ(File(work, "资料.7z"), mapOf("三/" to "", "三/四/c.pdf" to "c")),
            FilesTestFiles.zip(File(work, "download.bin"), mapOf("d.txt" to "d")),
            pdf,
            File(work, "x.exe").apply { writeText("MZ") },
        )
        shown("暂不支持该文件类型")
        assertTrue(tree.keys.containsAll(listOf("资料/一/二/a.txt", "资料/b.docx", "资料(1)/三/四/c.pdf", "download/d.txt", "a.pdf")))
        assertEquals(tree.getValue("资料/一").id, tree.getValue("资料/一/二").parentId)
        // The count covers files only: a.txt, b.docx, c.pdf, d.txt and a.pdf make 5, with folders
        // left out.
        assertEquals(5, cloud.libraries.getValue(root).fileCount)
        assertFalse(tree.keys.any { it.startsWith("x") })
        assertTrue(File(local, "资料(1)/三/四/c.pdf").isFile)

        // Importing the same PDF again gets a unique name instead of overwriting the first copy.
        pick(pdf)
        shown("a(1).pdf")
        // An archive whose entry climbs out of the library is rejected as a whole: the count stays
        // at 6, and nothing is written above local.
        pick(FilesTestFiles.zip(File(work, "evil.zip"), mapOf("../../escape.txt" to "e")))
        compose.waitUntil(10_000) { main.idle(); compose.onAllNodesWithText("导入文件").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(6, cloud.libraries.getValue(root).fileCount)
        assertFalse(File(local.parentFile, "escape.txt").exists())
        assertFalse(tree.keys.any { it.endsWith("escape.txt") })

        // two dots in a row inside a name are no parent folder
        pick(FilesTestFiles.zip(File(work, "v.zip"), mapOf("v1..2.txt" to "v")))
        compose.waitUntil(10_000) { "v/v1..2.txt" in tree }
    }

    @Test
    fun readTextOfficeImageAudioAndVideoAndSayWhenTheLocalCopyIsMissing() {
        open()
        pick(
            File(work, "笔记.txt").apply { writeText("第一行笔记") },
            FilesTestFiles.docx(File(work, "讲义.docx"), "Word 正文", "第二段"),
            FilesTestFiles.zip(
                File(work, "表.xlsx"),
                mapOf(
                    "xl/workbook.xml" to """<workbook><sheets><sheet name="成绩"/></sheets></workbook>""",
                    "xl/sharedStrings.xml" to """<sst><si><t>数学</t></si></sst>""",
                    "xl/worksheets/sheet1.xml" to """<worksheet><sheetData><row><c t="s"><v>0</v></c><c><v>95</v></c></row></sheetData></worksheet>""",
                ),
            ),
            File(work, "旧表.xls").apply {
                HSSFWorkbook().use { wb -> wb.createSheet("旧").createRow(0).createCell(0).setCellValue("老表格"); outputStream().use { wb.write(it) } }
            },
            FilesTestFiles.pptx(File(work, "课件.pptx"), "第一页要点", "第二页要点"),
            File(work, "旧课件.ppt").apply {
                HSLFSlideShow().use { show -> show.createSlide().createTextBox().setText("老幻灯片"); outputStream().use { show.write(it) } }
            },
            File(work, "图.png").apply { writeBytes(ByteArray(16)) },
            File(work, "听力.mp3").apply { writeBytes(ByteArray(64)) },
            File(work, "录像.mp4").apply { writeBytes(ByteArray(64)) },
        )
        shown("录像.mp4")
        // The xlsx row shows its shared string and its number joined by a tab.
        listOf(
            "笔记.txt" to "第一行笔记", "讲义.docx" to "第二段", "表.xlsx" to "数学\t95", "旧表.xls" to "老表格",
            "课件.pptx" to "第二页要点", "旧课件.ppt" to "老幻灯片",
        ).forEach { (name, text) ->
            tap(name)
            shown(text)
            closeFile()
        }
        tap("图.png")
        // An image is shown as a node whose content description is the file name.
        compose.waitUntil(5_000) { compose.onAllNodes(hasContentDescription("图.png")).fetchSemanticsNodes().isNotEmpty() }
        closeFile()

        // audio and video resume at the saved position and keep it when closed
        val store = FileManagerStore.forCurrentUser(main.app)
        listOf("听力.mp3", "录像.mp4").forEach { name ->
            store.setProgressMs(root, name, 42_000, 60_000)
            tap(name)
            // The list label vanishing means the player has taken over.
            gone("按目录")
            if (name.endsWith("mp3")) shown("0:42")
            closeFile()
            assertEquals(42_000L, store.getProgressMs(root, name))
        }

        // The cloud node stays but the local copy is gone, which the viewer reports.
        File(local, "笔记.txt").delete()
        tap("笔记.txt")
        shown("本机无此文件，请重新导入")
    }

    @Test
    fun deleteAFolderAndAnotherLibrary() {
        val other = FileManagerStore.forCurrentUser(main.app).createEmptyLibrary("旧资料")
        open()
        pick(FilesTestFiles.zip(File(work, "d.zip"), mapOf("k/v.mp4" to "v")))
        shown("视频 1")
        // Stores progress for a file under the folder, so the test can see that deleting the
        // folder clears it.
        FileManagerStore.forCurrentUser(main.app).setProgressMs(root, "d/k/v.mp4", 5_000, 9_000)
        // The delete icon is picked by lying inside the clickable row that shows "d".
        compose.onNode(hasContentDescription("删除") and hasAnyAncestor(hasText("d") and hasClickAction()))
            .performSemanticsAction(SemanticsActions.OnClick)
        shown("删除「d」？")
        compose.onNodeWithText("删除").performClick()
        shown("暂无文件")
        assertTrue(tree.isEmpty())
        assertFalse(File(local, "d").exists())
        // Progress for a file under the deleted folder reads back as 0.
        assertEquals(0L, FileManagerStore.forCurrentUser(main.app).getProgressMs(root, "d/k/v.mp4"))

        // with another library open, the default root is listed too; its delete is refused and its card stays
        tap("旧资料（0）")
        // Switching to the other library lists the default root as a card too.
        shown("学习资料（")
        compose.onNodeWithContentDescription("删除资料库").performClick()
        compose.onNodeWithText("删除").performClick()
        shown("不能删除默认根目录")
        // Switches back to the root, so that the other library is the one deleted next.
        tap("学习资料（0）")
        shown("旧资料（0）")
        compose.onNodeWithContentDescription("删除资料库").performClick()
        compose.onNodeWithText("删除").performClick()
        gone("旧资料（0）")
        // Deletion reaches the cloud asynchronously; the library's local folder beside the root is
        // removed too.
        compose.waitUntil(10_000) { cloud.libraries[other.id] == null }
        assertFalse(File(local.parentFile, other.id).exists())
    }

    @Test
    fun recentFilesNewestFirstContinueAndOpenTheirFolder() {
        open()
        pick(FilesTestFiles.zip(File(work, "r.zip"), mapOf("s/1.mp3" to "1", "s/2.txt" to "2")))
        tap("r")
        tap("s")
        shown("2.txt")
        // Opening 1.mp3 twice must not list it twice, and the last one opened comes first.
        listOf("1.mp3", "2.txt", "1.mp3").forEach {
            tap(it)
            gone("按目录")
            closeFile()
        }
        compose.onNodeWithText("回到根目录").performClick()
        shown("最近打开")
        assertEquals(1, compose.onAllNodesWithText("1.mp3").fetchSemanticsNodes().size)
        assertTrue(top("1.mp3") < top("2.txt"))

        FileManagerStore.forCurrentUser(main.app).setProgressMs(root, "r/s/1.mp3", 42_000, 60_000)
        // The first 继续 belongs to the newest entry, 1.mp3, which resumes at the seeded 0:42.
        compose.onAllNodesWithText("继续")[0].performClick()
        shown("0:42")
        closeFile()
        // The second 所在文件夹 belongs to 2.txt; it opens r/s and leaves the recent list.
        compose.onAllNodesWithText("所在文件夹")[1].performClick()
        gone("最近打开")
        shown("2.txt")
        compose.onNodeWithText("回到根目录").assertExists()
    }

    @Test
    fun firstSignInUploadsTheLocalLibrariesParentsFirst() {
        val store = FileManagerStore.forCurrentUser(main.app)
        // A local library with nested folders, made before the first open while this user's cloud
        // is empty.
        val lib = store.createEmptyLibrary("旧资料")
        File(store.libraryRoot(lib.id), "p/q").mkdirs()
        File(store.libraryRoot(lib.id), "p/q/note.txt").writeText("n")
        store.updateLibraryFileCount(lib.id)
        open()
        shown("旧资料（1）")
        compose.waitUntil(10_000) { cloud.libraries[lib.id]?.fileCount == 1 && root in cloud.libraries }
        // Parents are sent before their children, so the node map lists p, then p/q, then the
        // file.
        assertEquals(listOf("p", "p/q", "p/q/note.txt"), cloud.nodes.getValue(lib.id).keys.toList())
        assertEquals("学习资料", cloud.libraries.getValue(root).name)
    }
}
