package com.tordabex.app.data.media

import android.app.Application
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.tordabex.app.data.ApiClient
import com.tordabex.app.data.AuthStore
import com.tordabex.stub.CosStandIn
import com.tordabex.stub.StubBackend
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** An avatar upload: STS from the stand-in backend, a signed PUT to the object-storage stand-in over TLS. */
@RunWith(RobolectricTestRunner::class)
class ChangeMediaUploaderTest {
    private lateinit var backend: StubBackend
    private val app: Application = ApplicationProvider.getApplicationContext()
    private var userId = ""

    @Before
    fun setUp() {
        backend = StubBackend().start()
        ApiClient.reset(app) // the client outlives a test's Application (and its AuthStore)
        val user = backend.createUser("t")
        userId = user.id.toString()
        AuthStore(app).saveSession(backend.issueToken(user), userId, "t")
    }

    @After
    fun tearDown() = backend.stop()

    @Test
    fun uploadImageToTempPutsTheBytesUnderTheAllowedPrefix() = runBlocking {
        // Each byte is index times 31 cut to 8 bits: index 9 gives 279, stored as 23, so a
        // truncated or shuffled upload fails the array check.
        val bytes = ByteArray(200_000) { (it * 31).toByte() }
        val file = File(app.cacheDir, "avatar.jpg").apply { writeBytes(bytes) }
        val key = ChangeMediaUploader(app, "avatar").uploadImageToTemp(Uri.fromFile(file))
        // The key doubles as the failure message, so a wrong key shows in the report. It must
        // start with temp/avatar/ plus this user's id and end in .jpg.
        assertTrue(key, key.startsWith("temp/avatar/$userId/") && key.endsWith(".jpg"))
        val url = "https://${CosStandIn.BUCKET}.cos.${CosStandIn.REGION}.myqcloud.com/$key"
        // A fresh OkHttpClient, not the app's ApiClient, fetches the object; use closes the
        // response once the bytes are read.
        val served = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.body!!.bytes() }
        assertArrayEquals(bytes, served)
    }
}
