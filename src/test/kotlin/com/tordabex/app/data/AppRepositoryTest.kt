/*
 * Runs AppRepository's module list and home-layout save and load against a fresh StubBackend with
 * a signed-in user. setUp starts the backend and resets ApiClient. It then creates user "t" and
 * saves its token, id and name in AuthStore before any repository call, and tearDown stops the
 * backend after each test.
 */
package com.tordabex.app.data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.tordabex.stub.StubBackend
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The shell's module list and home layout through AppRepository against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class AppRepositoryTest {
    private lateinit var backend: StubBackend
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        backend = StubBackend().start()
        ApiClient.reset(app) // the client outlives a test's Application (and its AuthStore)
        val user = backend.createUser("t")
        AuthStore(app).saveSession(backend.issueToken(user), user.id.toString(), "t")
    }

    @After
    fun tearDown() = backend.stop()

    @Test
    fun appModulesTellWhichModulesAreAvailable() = runBlocking {
        // Marking files unavailable on the backend's shell leaves it in the list: all default ids
        // come back in default order, and only files has available false.
        backend.shell.unavailableModules += "files"
        val modules = AppRepository(app).appModules()
        assertEquals(SettingsStore.DEFAULT_MODULE_IDS, modules.map { it.id })
        assertEquals(listOf("files"), modules.filter { !it.available }.map { it.id })
    }

    @Test
    fun homeLayoutIsUnconfiguredUntilSavedThenKept() = runBlocking {
        val repo = AppRepository(app)
        assertFalse(repo.getHomeLayout().configured)
        val layout = HomeModuleLayout(order = listOf("todo", "trading", "files"), hidden = setOf("files"))
        repo.saveHomeLayout(layout)
        val back = repo.getHomeLayout()
        assertTrue(back.configured)
        // hidden goes through toSet(), so the round trip is compared as a set, whatever order it
        // comes back in.
        assertEquals(layout, HomeModuleLayout(back.order, back.hidden.toSet()))
        // After a save, updatedAt is non-null and ends in Z, a UTC timestamp.
        assertTrue(back.updatedAt!!.endsWith("Z"))
    }
}
