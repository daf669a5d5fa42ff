package com.tordabex.app.ui.trading

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.tordabex.app.MainActivityRule
import com.tordabex.stub.TradingData
import org.junit.Rule

/** What the trading job tests share: MainActivity on the stand-ins with a signed-in user, and the trading screen's nodes. */
abstract class TradingJobsBase {
    @get:Rule
    val main = MainActivityRule()
    protected val compose get() = main.compose
    protected val data: TradingData = main.signedIn().store("trading") { TradingData() }

    protected fun open() = main.openModule("交易纪律", "更新日志")

    protected fun gone(text: String) = compose.waitUntil(10_000) {
        main.idle()
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()
    }

    protected fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    /** The main screen's list (the pages below an overlay stay in the tree). */
    protected val mainList = list("更新日志")
    protected fun list(shows: String) = hasScrollToIndexAction() and hasAnyDescendant(hasText(shows))

    /** The main list scrolled to [text] (a lazy list composes only what is on screen; it is laid anew while the screen slides in). */
    protected fun scrollTo(text: String) = compose.waitUntil(10_000) {
        main.idle()
        runCatching {
            compose.onNode(hasScrollToIndexAction() and (hasAnyDescendant(hasText("更新日志")) or hasAnyDescendant(hasText(text))))
                .performScrollToNode(hasText(text))
        }.isSuccess
    }

    /** The texts of [list] in order. */
    protected fun texts(list: SemanticsMatcher): List<String> {
        val out = mutableListOf<String>()
        fun walk(n: SemanticsNode) {
            n.config.getOrElseNullable(SemanticsProperties.Text) { null }?.forEach { out += it.text }
            n.children.forEach(::walk)
        }
        walk(compose.onNode(list, useUnmergedTree = true).fetchSemanticsNode())
        return out
    }

    /** The text that follows [path] (each step looked for after the one before) in [list]. */
    protected fun after(list: SemanticsMatcher, vararg path: String): String {
        val all = texts(list)
        var i = -1
        path.forEach { step -> i = all.subList(i + 1, all.size).indexOf(step).also { check(it >= 0) { "$step in $all" } } + i + 1 }
        return all[i + 1]
    }

    /** Taps [button] on the card of [card] on the main screen. */
    protected fun onCard(card: String, button: String) {
        val node = hasText(button) and hasClickAction() and hasAnyAncestor(hasAnyChild(hasText(card)))
        scrollTo(card)
        compose.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText(card))).performScrollToNode(node)
        compose.onNode(node).performClick()
    }
}
