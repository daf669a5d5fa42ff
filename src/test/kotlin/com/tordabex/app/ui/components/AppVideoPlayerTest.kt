/*
 * Hosts AppVideoPlayer alone in a ComponentActivity and checks the orientation it requests.
 * Entering fullscreen must ask for sensor landscape, and 退出全屏 must remove the overlay and hand the
 * orientation back as unspecified.
 */
package com.tordabex.app.ui.components

import android.content.ComponentName
import android.content.pm.ActivityInfo
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppVideoPlayerTest {
    private val compose = createAndroidComposeRule<ComponentActivity>()

    // The manifest declares no ComponentActivity (the rule's host), so it is registered first.
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
    }).around(compose)

    @Test
    fun fullscreenOverlaysTheWindowAndExitTurnsTheScreenBack() {
        compose.setContent {
            // autoPlay is off and the URI names a file that need not exist. The video size
            // therefore stays unknown.
            AppVideoPlayer(uri = Uri.parse("file:///none.mp4"), modifier = Modifier.fillMaxSize(), autoPlay = false)
        }
        compose.onNodeWithContentDescription("全屏").performClick()
        // Lets the click's effects settle before the requested orientation is read.
        compose.waitForIdle()
        // A video of unknown size counts as landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, compose.activity.requestedOrientation)
        compose.onNodeWithText("退出全屏").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("退出全屏").assertDoesNotExist()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, compose.activity.requestedOrientation)
    }
}
