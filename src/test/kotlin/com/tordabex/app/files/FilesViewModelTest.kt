/*
 * Drives FilesViewModel directly against a StubBackend started for each test, with a session for a
 * new user saved and ApiClient reset before any view model exists. Each test builds its view model
 * through opened(), which waits until a library is open and loading has finished. It then issues
 * actions and polls uiState with await, running pending main-looper tasks between checks. Outcomes
 * are checked in two places: the user's files store on the backend, and the local tree under
 * filemanager/<user id>/libs in the app's files directory.
 */
package com.tordabex.app.files

import android.app.Application
import android.os.Looper
import com.tordabex.app.data.ApiClient
import com.tordabex.app.data.AuthStore
import com.tordabex.app.files.FilesTestFiles.uri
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
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Branches of the files jobs the screen doesn't reach: a root folder from elsewhere, the depth limit, the import cap, the kept root. */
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
        // Signs in as the created user with a token issued by the same backend, then resets
        // ApiClient; the view model is only created after both steps.
        AuthStore(app).saveSession(backend.issueToken(user), user.id.toString(), "t")
        ApiClient.reset(app)
        // Source folder for the import test; mkdirs makes sure it exists before files are written
        // into it.
        work = File(app.cacheDir, "made").apply { mkdirs() }
    }

    @After
    fun tearDown() {
        backend.stop()
    }

    /**
     * A getter, so each read fetches the user's current "files" store, with FilesData() as the
     * factory when none exists yet.
     */
    private val cloud: FilesData get() = user.store("files") { FilesData() }

    /**
     * Polls for up to 15 seconds. Each round runs the tasks queued on the main looper, tests cond
     * against the current state and returns that state on a match, otherwise sleeps 20 ms. On
     * timeout it throws an AssertionError naming what and the last state seen.
     */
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

    @Test
    fun createFolderInCurrentAndAtRootWithDepthLimit() {
        val vm = opened()
        // Right after opening, the current directory is the root, so 甲 is made at the top level.
        vm.createSubFolder("甲")
        vm.await("甲") { s -> s.entries.any { it.name == "甲" } }
        vm.openDirectory("甲")
        vm.await("in 甲") { it.currentDir == "甲" }
        vm.createSubFolder("乙")
        vm.await("乙") { s -> s.entries.any { it.relativePath == "甲/乙" } }
        // Made at the library root even though 甲 is open: the backend's node map for the default
        // root gets the key 丙, never 甲/丙.
        vm.createRootFolder("丙")
        vm.await("丙 made") { cloud.nodes["filemgr-user-default-root"]?.containsKey("丙") == true }
        assertNull(cloud.nodes["filemgr-user-default-root"]?.get("甲/丙"))

        // Joined as d1/d2/…/d20, twenty levels deep, and made straight on disk under the default
        // root's local folder so that openDirectory can enter it.
        val deep = (1..20).joinToString("/") { "d$it" }
        File(app.filesDir, "filemanager/${user.id}/libs/filemgr-user-default-root/$deep").mkdirs()
        vm.openDirectory(deep)
        vm.await("deep") { it.currentDir == deep }
        // At this depth creation is refused twice over: canCreateSubFolder returns false, and
        // createSubFolder sets an error without making the folder on disk.
        assertFalse(vm.canCreateSubFolder())
        vm.createSubFolder("too-deep")
        vm.await("refused") { it.error != null }
        assertFalse(File(app.filesDir, "filemanager/${user.id}/libs/filemgr-user-default-root/$deep/too-deep").exists())
    }

    @Test
    fun importTakesAtMostThirtyAndTheDefaultRootStays() {
        val vm = opened()
        // 31 text files, n0.txt through n30.txt, each holding its own index, handed over as uris
        // in one call.
        vm.importFiles(app, List(31) { uri(File(work, "n$it.txt").apply { writeText("$it") }) })
        vm.await("cap") { it.error.orEmpty().startsWith("一次最多导入 30 个") }
        // Only 30 of the 31 reach the backend, and the error text opens with the cap message.
        assertEquals(30, cloud.nodes.getValue("filemgr-user-default-root").keys.count { it.matches(Regex("n\\d+\\.txt")) })

        // Refusing to delete the default root happens without waiting: the error is read at once,
        // and the library is still on the backend.
        vm.deleteLibrary("filemgr-user-default-root")
        assertEquals("不能删除默认根目录", vm.uiState.value.error)
        assertNotNull(cloud.libraries["filemgr-user-default-root"])
    }
}
