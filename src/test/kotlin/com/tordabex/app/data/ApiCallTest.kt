/*
 * Checks that AppRepository.getHomeLayout turns three kinds of failure into an ApiException, each
 * with its own message. The first uses the error body's text, the second a status-based text when
 * there is no body, and the third a network text when connections drop unanswered. Each test binds
 * StubBackend.DEFAULT_PORT itself and frees it in finally, so the next test can bind it again.
 */
package com.tordabex.app.data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import com.tordabex.stub.CosStandIn
import com.tordabex.stub.StubBackend
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** apiCall's three failure messages, through AppRepository and the app's API client. */
@RunWith(RobolectricTestRunner::class)
class ApiCallTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    /**
     * Compares javaClass, so only ApiException itself passes, not a subclass. If the call
     * succeeds, null is returned and the caller's assertEquals fails on it.
     */
    private fun failure(): String? = runBlocking { runCatching { AppRepository(app).getHomeLayout() }.exceptionOrNull() }
        ?.also { assertEquals(ApiException::class.java, it.javaClass) }?.message

    @Test
    fun showsTheMessageOfTheErrorBody() {
        val backend = StubBackend().start()
        try {
            assertEquals("未登录或登录已过期", failure())
        } finally {
            backend.stop()
        }
    }

    @Test
    fun showsTheStatusWhenTheBodyHasNoMessage() {
        val server = CosStandIn.bindRetrying { HttpServer.create(InetSocketAddress("127.0.0.1", StubBackend.DEFAULT_PORT), 0) }
        // A length of -1 sends the 503 with no body, so there is no message to show and the status
        // number goes into the text.
        server.createContext("/") { ex -> ex.sendResponseHeaders(503, -1); ex.close() }
        server.start()
        try {
            assertEquals("请求失败 (503)", failure())
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun showsTheNetworkFailure() {
        // Holds the port and drops every connection unanswered.
        val socket = CosStandIn.bindRetrying { ServerSocket(StubBackend.DEFAULT_PORT, 50, InetAddress.getByName("127.0.0.1")) }
        // The thread is a daemon, so the loop cannot keep the JVM alive. Closing the socket in
        // finally makes accept throw, which runCatching swallows to end the thread.
        thread(isDaemon = true) { runCatching { while (true) socket.accept().close() } }
        try {
            assertEquals("网络连接失败，请检查服务器地址", failure())
        } finally {
            socket.close()
        }
    }
}
