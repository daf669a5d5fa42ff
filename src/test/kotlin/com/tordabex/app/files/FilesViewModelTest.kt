package com.tordabex.app.files

import android.app.Application
import android.os.Looper
import com.tordabex.app.data.ApiClient
import com.tordabex.app.data.AuthStore
import com.tordabex.app.data.SettingsStore
import com.tordabex.app.data.model.FileLibraryDto
import com.tordabex.app.files.FilesTestFiles.uri
import com.tordabex.app.ui.filemanager.FilesBrowseDimension
import com.tordabex.app.ui.filemanager.FilesUiState
import com.tordabex.app.ui.filemanager.FilesViewModel
import com.tordabex.stub.FilesData
import com.tordabex.stub.StubBackend
import com.tordabex.stub.UserData
import java.io.File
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FilesViewModelTest {
    private lateinit var backend: StubBackend
    private lateinit var app: Application
    private lateinit var user: UserData
    private lateinit var work: File

    @Before
    fun setUp() {
        backend = StubBackend().start()
        app = RuntimeEnvironment.getApplication()
        user = backend.createUser("t")
        AuthStore(app).saveSession(backend.issueToken(user), user.id.toString(), "t")
        ApiClient.reset(app)
        work = File(app.cacheDir, "made").apply { mkdirs() }
    }

    @After
    fun tearDown() {
        backend.stop()
    }

    private val cloud: FilesData get() = user.store("files") { FilesData() }

    private fun FilesViewModel.await(what: String, cond: (FilesUiState) -> Boolean): FilesUiState {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond(uiState.value)) return uiState.value
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what: ${uiState.value}")
    }

    private fun opened(): FilesViewModel =
        FilesViewModel(app).apply { await("root") { it.openLibrary != null && !it.loading } }

    /** An import ends by setting its message (the count, or why it failed) as the error. */
    private fun FilesViewModel.importAndWait(vararg files: File): FilesUiState {
        clearError()
        importFiles(app, files.map { uri(it) })
        return await("import") { !it.importing && it.error != null }
    }

    @Test
    fun openCreatesDefaultRootOnServerAndListsFolderKindCounts() {
        val vm = opened()
        val root = cloud.libraries["filemgr-user-default-root"]
        assertEquals("学习资料", root?.name)
        assertEquals("学习资料", vm.uiState.value.openLibrary?.name)

        vm.importAndWait(
            FilesTestFiles.zip(
                File(work, "课程.zip"),
                mapOf("第1章/讲义.pdf" to "%PDF", "第1章/录像.mp4" to "v", "第1章/补充/图.png" to "i", "说明.txt" to "t"),
            ),
        )
        val folder = vm.await("folder") { s -> s.entries.any { it.name == "课程" } }.entries.single { it.name == "课程" }
        assertTrue(folder.isDirectory)
        assertEquals(mapOf(FileKind.PDF to 1, FileKind.VIDEO to 1, FileKind.IMAGE to 1, FileKind.TEXT to 1), folder.folderSummary?.counts)
    }

    @Test
    fun legacyRootOnServerIsRenamedToDefaultRoot() {
        cloud.libraries["old"] = FileLibraryDto("old", "文件", fileCount = 0)
        val vm = opened()
        assertEquals("old", vm.uiState.value.openLibrary?.id)
        assertEquals("学习资料", cloud.libraries["old"]?.name)
        assertFalse(cloud.libraries.containsKey("filemgr-user-default-root"))
    }

    @Test
    fun browseFoldersUpRootAndByKindSortedAndKept() {
        val vm = opened()
        vm.importAndWait(
            FilesTestFiles.zip(File(work, "a.zip"), mapOf("x/y/b2.mp3" to "1", "x/y/b10.mp3" to "2", "x/c.pdf" to "3")),
        )
        vm.openDirectory("a/x")
        assertEquals(listOf("c.pdf", "y"), vm.await("x") { it.currentDir == "a/x" }.entries.map { it.name }.sorted())
        vm.openDirectory("a/x/y")
        vm.await("y") { it.currentDir == "a/x/y" }
        vm.navigateUp()
        vm.await("up") { it.currentDir == "a/x" }
        vm.goToRoot()
        vm.await("root") { it.currentDir == "" && it.entries.map { e -> e.name } == listOf("a") }
        vm.navigateUp()
        assertTrue(vm.await("exit") { it.shouldExitModule }.shouldExitModule)
        vm.consumeExitModuleRequest()

        vm.setBrowseDimension(FilesBrowseDimension.AUDIO)
        assertEquals(listOf("b10.mp3", "b2.mp3"), vm.await("audio") { it.entries.size == 2 }.entries.map { it.name })
        vm.setFilesSortMode(FilesSortMode.BY_NAME)
        vm.await("by name") { s -> s.entries.map { it.name } == listOf("b2.mp3", "b10.mp3") }
        assertEquals(FilesSortMode.BY_NAME.storageKey, SettingsStore(app).getFilesSortMode())
        assertEquals(FilesSortMode.BY_NAME, FilesViewModel(app).uiState.value.filesSortMode)
    }

    @Test
    fun createFolderInCurrentAndAtRootWithDepthLimit() {
        val vm = opened()
        vm.createSubFolder("甲")
        vm.await("甲") { s -> s.entries.any { it.name == "甲" } }
        vm.openDirectory("甲")
        vm.await("in 甲") { it.currentDir == "甲" }
        vm.createSubFolder("乙")
        vm.await("乙") { s -> s.entries.any { it.relativePath == "甲/乙" } }
        vm.createRootFolder("丙")
        vm.await("丙 made") { cloud.nodes["filemgr-user-default-root"]?.containsKey("丙") == true }
        assertNull(cloud.nodes["filemgr-user-default-root"]?.get("甲/丙"))

        val deep = (1..20).joinToString("/") { "d$it" }
        File(app.filesDir, "filemanager/${user.id}/libs/filemgr-user-default-root/$deep").mkdirs()
        vm.openDirectory(deep)
        vm.await("deep") { it.currentDir == deep }
        assertFalse(vm.canCreateSubFolder())
        vm.createSubFolder("too-deep")
        vm.await("refused") { it.error != null }
        assertFalse(File(app.filesDir, "filemanager/${user.id}/libs/filemgr-user-default-root/$deep/too-deep").exists())
    }

    @Test
    fun importArchivesFilesAndRefusesUnknown() {
        val vm = opened()
        val z = FilesTestFiles.zip(File(work, "资料.zip"), mapOf("一/二/a.txt" to "a", "b.docx" to "b"))
        val s = FilesTestFiles.sevenZ(File(work, "资料.7z"), mapOf("三/" to "", "三/四/c.pdf" to "c"))
        val sniffed = FilesTestFiles.zip(File(work, "download.bin"), mapOf("d.txt" to "d"))
        vm.importAndWait(z, s, sniffed)
        val tree = cloud.nodes["filemgr-user-default-root"]!!
        assertTrue(tree.keys.containsAll(listOf("资料/一/二/a.txt", "资料/b.docx", "资料(1)/三/四/c.pdf", "download/d.txt")))
        assertEquals(tree.getValue("资料/一").id, tree.getValue("资料/一/二").parentId)
        assertEquals(4, cloud.libraries["filemgr-user-default-root"]?.fileCount)

        val pdf = File(work, "a.pdf").apply { writeText("%PDF-1.4") }
        vm.importAndWait(pdf)
        vm.importAndWait(pdf)
        assertTrue(tree.keys.containsAll(listOf("a.pdf", "a(1).pdf")))
        assertEquals(FileKind.PDF.name, tree.getValue("a(1).pdf").kind)

        vm.importAndWait(File(work, "x.exe").apply { writeText("MZ") })
        assertEquals("暂不支持该文件类型。支持 zip/7z、PDF、Office、图片、文本、音视频等", vm.uiState.value.error)
        assertFalse(tree.keys.any { it.startsWith("x") })

        vm.importAndWait(FilesTestFiles.zip(File(work, "evil.zip"), mapOf("../../escape.txt" to "e")))
        assertFalse(File(app.filesDir, "filemanager/${user.id}/libs/escape.txt").exists())
        assertFalse(tree.keys.any { it.endsWith("escape.txt") })

        vm.importFiles(app, List(31) { uri(File(work, "n$it.txt").apply { writeText("$it") }) })
        vm.await("cap") { it.error.orEmpty().startsWith("一次最多导入 30 个") }
        assertEquals(30, tree.keys.count { it.matches(Regex("n\\d+\\.txt")) })
    }

    @Test
    fun openingFileWithoutLocalCopySaysReimport() {
        val vm = opened()
        vm.importAndWait(File(work, "n.txt").apply { writeText("hello") })
        File(app.filesDir, "filemanager/${user.id}/libs/filemgr-user-default-root/n.txt").delete()
        vm.goToRoot()
        vm.openDirectory("")
        val entry = vm.await("missing") { s -> s.entries.any { it.name == "n.txt" && it.missingLocal } }.entries.single()
        vm.openEntry(entry)
        assertEquals("本机无此文件，请重新导入", vm.uiState.value.error)
        assertNull(vm.uiState.value.openFile)
    }

    @Test
    fun deleteEntryAndLibrary() {
        val vm = opened()
        vm.importAndWait(FilesTestFiles.zip(File(work, "d.zip"), mapOf("k/v.mp4" to "v")))
        val folder = vm.await("d") { s -> s.entries.any { it.name == "d" } }.entries.single { it.name == "d" }
        vm.openDirectory("d/k")
        val video = vm.await("k") { it.currentDir == "d/k" && it.entries.isNotEmpty() }.entries.single()
        vm.openEntry(video)
        vm.saveProgressMs("filemgr-user-default-root", "d/k/v.mp4", 5_000, 9_000)
        vm.closeFile()
        vm.goToRoot()
        vm.await("root") { it.currentDir == "" }
        vm.deleteEntry(folder)
        vm.await("deleted") { it.entries.isEmpty() && it.recentViews.isEmpty() }
        assertTrue(cloud.nodes["filemgr-user-default-root"]!!.isEmpty())
        assertFalse(File(app.filesDir, "filemanager/${user.id}/libs/filemgr-user-default-root/d").exists())
        assertEquals(0L, vm.getProgressMs("filemgr-user-default-root", "d/k/v.mp4"))

        vm.deleteLibrary("filemgr-user-default-root")
        assertEquals("不能删除默认根目录", vm.uiState.value.error)
        cloud.libraries["other"] = FileLibraryDto("other", "其他")
        vm.deleteLibrary("other")
        vm.await("library gone") { cloud.libraries["other"] == null }
    }

    @Test
    fun recentFilesContinueAtPositionAndOpenTheirFolder() {
        val vm = opened()
        vm.importAndWait(FilesTestFiles.zip(File(work, "r.zip"), mapOf("s/1.mp3" to "1", "s/2.mp3" to "2")))
        vm.openDirectory("r/s")
        val files = vm.await("s") { it.currentDir == "r/s" && it.entries.size == 2 }.entries.sortedBy { it.name }
        vm.openEntry(files[0])
        vm.saveProgressMs("filemgr-user-default-root", "r/s/1.mp3", 42_000, 60_000)
        vm.openEntry(files[1])
        vm.openEntry(files[0])
        vm.closeFile()
        val recent = vm.uiState.value.recentViews
        assertEquals(listOf("r/s/1.mp3", "r/s/2.mp3"), recent.map { it.relativePath })
        assertEquals(42_000L, recent[0].progressMs)

        vm.goToRoot()
        vm.await("root") { it.currentDir == "" }
        vm.openRecentContinue(recent[1])
        assertEquals("r/s/2.mp3", vm.await("continue") { it.openFile != null }.openFile?.relativePath)
        assertEquals("r/s/2.mp3", vm.uiState.value.recentViews.first().relativePath)
        vm.closeFile()
        vm.openRecentDirectory(recent[0])
        assertEquals(2, vm.await("folder") { it.currentDir == "r/s" }.entries.size)
    }

    @Test
    fun firstSignInUploadsLocalLibrariesParentsFirst() {
        val store = FileManagerStore.forCurrentUser(app)
        val lib = store.createEmptyLibrary("旧资料")
        File(store.libraryRoot(lib.id), "p/q/r").mkdirs()
        File(store.libraryRoot(lib.id), "p/q/r/note.txt").writeText("n")
        store.updateLibraryFileCount(lib.id)

        opened()
        assertEquals("旧资料", cloud.libraries[lib.id]?.name)
        val tree = cloud.nodes.getValue(lib.id)
        assertEquals(listOf("p", "p/q", "p/q/r", "p/q/r/note.txt"), tree.keys.toList())
        assertEquals(tree.getValue("p/q/r").id, tree.getValue("p/q/r/note.txt").parentId)
        assertEquals(1, cloud.libraries[lib.id]?.fileCount)
        assertNotNull(cloud.libraries["filemgr-user-default-root"])
    }
}
