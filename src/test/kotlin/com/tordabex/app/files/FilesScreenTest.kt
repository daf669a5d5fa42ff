package com.tordabex.app.files

import android.content.ComponentName
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import com.tordabex.app.data.ApiClient
import com.tordabex.app.data.AuthStore
import com.tordabex.app.ui.filemanager.FilesScreen
import com.tordabex.app.ui.filemanager.FilesViewModel
import com.tordabex.app.ui.theme.AssistantTheme
import com.tordabex.stub.FilesData
import com.tordabex.stub.StubBackend
import java.io.File
import org.apache.poi.hslf.usermodel.HSLFSlideShow
import org.apache.poi.hssf.usermodel.HSSFWorkbook
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FilesScreenTest {
    private val compose = createComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
    }).around(compose)

    private lateinit var backend: StubBackend

    @Before
    fun setUp() {
        backend = StubBackend().start()
    }

    @After
    fun tearDown() {
        backend.stop()
    }

    private fun waitForText(text: String) =
        compose.waitUntil(15_000) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun importedFilesAreListedAndReadInTheViewer() {
        val app = RuntimeEnvironment.getApplication()
        val user = backend.createUser("t")
        AuthStore(app).saveSession(backend.issueToken(user), user.id.toString(), "t")
        ApiClient.reset(app)
        val work = File(app.cacheDir, "made").apply { mkdirs() }
        val files = listOf(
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
                HSLFSlideShow().use { show ->
                    show.createSlide().createTextBox().setText("老幻灯片")
                    outputStream().use { show.write(it) }
                }
            },
            File(work, "听力.mp3").apply { writeBytes(ByteArray(64)) },
            File(work, "录像.mp4").apply { writeBytes(ByteArray(64)) },
        )
        val vm = FilesViewModel(app)
        val snackbar = SnackbarHostState()
        compose.setContent {
            AssistantTheme {
                Box {
                    FilesScreen(vm, snackbar)
                    SnackbarHost(snackbar)
                }
            }
        }
        waitForText("导入文件")
        vm.importFiles(app, files.map { FilesTestFiles.uri(it) })
        waitForText("旧课件.ppt")
        assertEquals(8, user.store("files") { FilesData() }.libraries.getValue("filemgr-user-default-root").fileCount)

        listOf(
            "笔记.txt" to "第一行笔记",
            "讲义.docx" to "第二段",
            "表.xlsx" to "数学\t95",
            "旧表.xls" to "老表格",
            "课件.pptx" to "第二页要点",
            "旧课件.ppt" to "老幻灯片",
        ).forEach { (name, text) ->
            compose.onNode(hasScrollAction()).performScrollToNode(hasText(name))
            compose.onNodeWithText(name).performClick()
            waitForText(text)
            assertEquals(name, vm.uiState.value.openFile?.name)
            vm.closeFile()
            waitForText(".")
        }
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("最近打开"))
        assertTrue(vm.uiState.value.recentViews.first().name == "旧课件.ppt")

        // A refused file is told in the snackbar.
        vm.importFiles(app, listOf(FilesTestFiles.uri(File(work, "x.exe").apply { writeText("MZ") })))
        compose.waitUntil(15_000) {
            // The view model resumes on the main looper, which waitUntil does not always run.
            shadowOf(Looper.getMainLooper()).idle()
            snackbar.currentSnackbarData?.visuals?.message?.startsWith("暂不支持该文件类型") == true
        }
        // It stays up after the view model's error is cleared.
        compose.mainClock.advanceTimeBy(1_000)
        assertTrue(snackbar.currentSnackbarData?.visuals?.message.orEmpty().startsWith("暂不支持该文件类型"))

        // Audio and video resume at the saved position and save it again when the viewer closes.
        listOf("听力.mp3", "录像.mp4").forEach { name ->
            vm.saveProgressMs("filemgr-user-default-root", name, 42_000, 60_000)
            compose.onNode(hasScrollAction()).performScrollToNode(hasText(name))
            compose.onNodeWithText(name).performClick()
            compose.waitUntil(15_000) { vm.uiState.value.openFile?.name == name }
            compose.waitForIdle()
            vm.saveProgressMs("filemgr-user-default-root", name, 0, 60_000)
            vm.closeFile()
            waitForText(".")
            assertEquals(42_000L, vm.getProgressMs("filemgr-user-default-root", name))
        }
    }
}
