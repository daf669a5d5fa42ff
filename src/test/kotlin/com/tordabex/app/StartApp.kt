package com.tordabex.app

import android.app.Application
import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.startup.InitializationProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.tordabex.app.wxapi.WXEntryActivity
import com.tordabex.stub.QuoteStandIn
import com.tordabex.stub.StubBackend
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start: Robolectric, as the host, launches the real MainActivity on the stand-ins, prints the texts
 * on the screen and writes target/screenshots/start.png. With -Dstart.signIn=true it agrees to the privacy policy
 * and signs in with WeChat first, as a person would. Run: mvn -B test -Dtest=StartApp [-Dstart.signIn=true]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    private fun tap(text: String) {
        compose.waitUntil(20_000) { runCatching { compose.onNodeWithText(text).assertExists() }.isSuccess }
        compose.onNodeWithText(text).performClick()
        compose.waitForIdle()
    }

    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val backend = StubBackend().start()
        val quotes = QuoteStandIn().start()
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.tordabex.app.androidx-startup")
        ActivityScenario.launch(MainActivity::class.java).use {
            if (System.getProperty("start.signIn") == "true") {
                tap("同意")
                tap("微信登录")
                Robolectric.buildActivity(WXEntryActivity::class.java, shadowOf(app).nextStartedActivity).setup()
                compose.waitUntil(20_000) { runCatching { compose.onNodeWithText("我的应用").assertExists() }.isSuccess }
            }
            Thread.sleep(1000)
            compose.waitForIdle()
            val texts = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
                .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
            println("Screen texts:\n" + texts.joinToString("\n") { "  $it" })
            val out = File("target/screenshots/start.png").apply { parentFile.mkdirs() }
            val bitmap = compose.onAllNodes(isRoot())[0].captureToImage().asAndroidBitmap()
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: ${out.absolutePath} (${bitmap.width}x${bitmap.height})")
        }
        quotes.stop()
        backend.stop()
    }
}
