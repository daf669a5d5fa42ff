/*
 * Renders small shared widgets in a bare ComponentActivity and checks which clicks get through.
 * haptic records every feedback request in ticks and is provided through LocalHapticFeedback, so a
 * test can count ticks next to the onClick calls. The two tests cover the haptic button and
 * modifier, and the three states of FormBottomSaveBar.
 */
package com.tordabex.app.ui.components

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CommonWidgetsTest {
    private val compose = createComposeRule()

    // The manifest declares no ComponentActivity (createComposeRule's host), so it is registered first.
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        // Runs before the compose rule in the chain, so the host activity is registered when it
        // launches.
        override fun before() {
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
    }).around(compose)

    /**
     * Filled only by haptic. Each test gets a fresh instance, so the list starts empty.
     */
    private val ticks = mutableListOf<HapticFeedbackType>()
    private val haptic = object : HapticFeedback {
        override fun performHapticFeedback(hapticFeedbackType: HapticFeedbackType) {
            ticks += hapticFeedbackType
        }
    }

    @Test
    fun hapticClicksReachOnClickWithATickOnlyWhenEnabled() {
        val clicks = mutableListOf<String>()
        compose.setContent {
            CompositionLocalProvider(LocalHapticFeedback provides haptic) {
                Column {
                    // Each enabled/disabled pair shares a body, so a click on a disabled one must
                    // add neither a click nor a tick.
                    HapticTextButton(onClick = { clicks += "on" }) { Text("on") }
                    HapticTextButton(onClick = { clicks += "off" }, enabled = false) { Text("off") }
                    Box(Modifier.testTag("row").clickableWithHaptic { clicks += "row" }) { Text("row") }
                    Box(Modifier.testTag("rowOff").clickableWithHaptic(enabled = false) { clicks += "rowOff" }) { Text("x") }
                }
            }
        }
        compose.onNodeWithText("on").performClick()
        compose.onNodeWithText("off").performClick()
        compose.onNodeWithTag("row").performClick()
        compose.onNodeWithTag("rowOff").performClick()
        compose.waitForIdle()
        // Only the two enabled targets run onClick, in click order.
        assertEquals(listOf("on", "row"), clicks)
        // Two ticks, one for each enabled click. Disabled targets never reach the feedback.
        assertEquals(2, ticks.size)
    }

    @Test
    fun saveBarIsOffWhileSavingOrNotEnabled() {
        var saves = 0
        compose.setContent {
            Column {
                // Going by the assertions below, the first flag marks saving and the second
                // enabled; only "ready" has saving off and enabled on.
                Box(Modifier.testTag("ready")) { FormBottomSaveBar(false, true, Color.Blue, { saves++ }, "确认") }
                Box(Modifier.testTag("saving")) { FormBottomSaveBar(true, true, Color.Blue, { saves++ }, "确认") }
                Box(Modifier.testTag("invalid")) { FormBottomSaveBar(false, false, Color.Blue, { saves++ }, "确认") }
            }
        }
        // While saving the bar shows a spinner in place of its text.
        compose.onAllNodesWithText("确认").assertCountEquals(2)
        compose.onNodeWithTag("ready").onChildAt0().assertIsEnabled().performClick()
        compose.onNodeWithTag("saving").onChildAt0().assertIsNotEnabled()
        // A click on the disabled bar must not add to saves, so the count stays at 1.
        compose.onNodeWithTag("invalid").onChildAt0().assertIsNotEnabled().performClick()
        compose.waitForIdle()
        assertEquals(1, saves)
    }

    /**
     * The tagged Box wraps the bar, and its first child is the bar's own node.
     */
    private fun androidx.compose.ui.test.SemanticsNodeInteraction.onChildAt0() =
        onChildren().onFirst()
}
