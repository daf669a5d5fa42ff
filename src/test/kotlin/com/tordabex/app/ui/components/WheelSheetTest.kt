/*
 * Checks that TimeWheelSheet shows and confirms the values centred on its wheels. The sheet opens
 * with an out-of-range hour, the first scrollable wheel is scrolled to a new row, and the label
 * and the values handed to onConfirm are read back.
 */
package com.tordabex.app.ui.components

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.performScrollToIndex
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
class WheelSheetTest {
    private val compose = createComposeRule()

    // The manifest declares no ComponentActivity (createComposeRule's host), so it is registered first.
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
    }).around(compose)

    @Test
    fun confirmHandsBackTheCentredWheelValues() {
        var time: Pair<Int, Int>? = null
        compose.setContent {
            // Hour 25 is shown as 23, as the assertion below expects, while minute 7 is kept.
            TimeWheelSheet(initialHour = 25, initialMinute = 7, onDismiss = {}, onConfirm = { h, m -> time = h to m })
        }
        compose.onNodeWithText("当前：23:07").assertExists()
        // Scrolling the hour wheel so that row 9 is centred selects 09.
        compose.onAllNodes(hasScrollToIndexAction())[0].performScrollToIndex(9)
        compose.onNodeWithText("当前：09:07").assertExists()
        compose.onNodeWithText("确定").performClick()
        compose.waitForIdle()
        // Confirm passes the hour 9 and the unchanged minute 7.
        assertEquals(9 to 7, time)
    }
}
