/*
 * Turns the check-in screen's prepared data into rows of a lazy list, as a function object that is
 * applied to a LazyListScope. The constructor takes lists and state holders that were worked out
 * beforehand, and invoke adds items to the list in a fixed order: overview, today's plans, the
 * resting group, reward rules, pending rewards and then the calendar. When there is no data or no
 * normal items, a single empty-state row takes the place of everything after the overview. Expand
 * flags and the detail and extend selections live in the passed MutableState holders, so row
 * callbacks write back to state owned by the caller.
 */
package com.tordabex.app.ui.checkin

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Today
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tordabex.app.data.model.CalendarDayCell
import com.tordabex.app.data.model.CheckinData
import com.tordabex.app.data.model.CheckinItem
import com.tordabex.app.data.model.CheckinOverviewStats
import com.tordabex.app.data.model.RewardInstance
import com.tordabex.app.data.model.RewardRule
import java.time.LocalDate

/**
 * Holds an already-computed snapshot for one build of the list, so invoke only emits items and
 * does no filtering or sorting itself.
 */
internal class CheckinScreenLazyColumnContent(
    private val overview: CheckinOverviewStats?,
    private val data: CheckinData?,
    private val normals: List<CheckinItem>,
    private val todayModels: List<CheckinPlanCardModel>,
    private val resting: List<CheckinItem>,
    private val restingModels: List<CheckinPlanCardModel>,
    private val rewardRules: List<RewardRule>,
    private val pendingRewardInstances: List<RewardInstance>,
    private val allItems: List<CheckinItem>,
    private val stateDelegate: State<CheckinUiState>,
    private val viewModel: CheckinViewModel,
    private val showMsg: (String) -> Unit,
    private val detailItemDelegate: MutableState<CheckinItem?>,
    private val restExpandedDelegate: MutableState<Boolean>,
    private val extendInstanceDelegate: MutableState<RewardInstance?>,
    private val calendarCells: List<CalendarDayCell>,
    private val calendarTitle: String,
    private val calendarStats: Pair<Int, Double?>,
    private val calendarExpandedDelegate: MutableState<Boolean>,
    private val calendarAnchorDelegate: MutableState<LocalDate>
) : (LazyListScope) -> Unit {
    /**
     * Every key given here must be distinct within the list, because a lazy list rejects duplicate
     * keys, so the fixed string keys must not collide with the per-row keys built below.
     */
    override fun invoke(lazyColumn: LazyListScope) {
                // The overview row depends only on overview being present, so it can appear above
                // either the full sections or the empty state.
                if (overview != null) {
                    lazyColumn.item(key = "overview") { CheckinOverviewItem(overview, stateDelegate)(this) }
                }
                if (data != null && normals.isNotEmpty()) {

                    // ── Section: Today ───────────────────────────────────────
                    lazyColumn.item(key = "section-today") {
                        CheckinHomeSectionHeader("今日计划", Icons.Default.Today, Modifier.padding(top = 4.dp, bottom = 8.dp))
                    }
                    val todayCards = PlanCardItem(todayModels, detailItemDelegate, viewModel, showMsg)
                    // The row count comes from todayModels, and each key is built from the index
                    // and the model at that index, so the models list must match the keys it is
                    // indexed with.
                    lazyColumn.items(todayModels.size, key = { CheckinItemKey(it, todayModels[it]) }) { todayCards(this, it) }

                    if (resting.isNotEmpty()) {
                        // The header appears whenever resting has entries and shows resting.size,
                        // for example "3", even while the cards are collapsed; its toggle flips
                        // the shared flag.
                        lazyColumn.item(key = "rest-collapse") {
                            RestingHeader(
                                count = resting.size,
                                expanded = restExpandedDelegate.value,
                                onToggle = ToggleRestExpandedAction(restExpandedDelegate)
                            )
                        }
                        // The flag is read while the list is being built, so resting rows exist
                        // only if it is true at that moment, and the count used is
                        // restingModels.size rather than resting.size.
                        if (restExpandedDelegate.value) {
                            // Resting cards are read-only (canToggle is false), but tapping still
                            // opens the detail.
                            val restCards = PlanCardItem(restingModels, detailItemDelegate, viewModel, showMsg)
                            lazyColumn.items(restingModels.size, key = { CheckinItemKey(it, restingModels[it]) }) { restCards(this, it) }
                        }
                    }

                    lazyColumn.item(key = "section-reward-rules") { RewardRulesSection(viewModel)(this) }
                    // With no rules, one placeholder row stands in for the whole card list, so the
                    // section header never sits alone.
                    if (rewardRules.isEmpty()) {
                        lazyColumn.item(key = "reward-rules-empty") { RewardRulesEmpty() }
                    } else {
                        // The rule cards also receive allItems, so a rule can refer to items that
                        // are not in today's or the resting list.
                        val ruleCards = RewardRuleItem(rewardRules, allItems)
                        lazyColumn.items(rewardRules.size, key = { RewardRuleKey(it, rewardRules[it]) }) { ruleCards(this, it) }
                    }

                    lazyColumn.item(key = "section-reward-instances") { MyRewardsSection(viewModel)(this) }
                    // Only pending instances are listed here, and an empty list gets its own
                    // placeholder, just as the rules section does.
                    if (pendingRewardInstances.isEmpty()) {
                        lazyColumn.item(key = "reward-instances-empty") { RewardInstancesEmpty() }
                    } else {
                        val instanceCards = RewardInstanceItem(pendingRewardInstances, viewModel, showMsg, extendInstanceDelegate)
                        lazyColumn.items(pendingRewardInstances.size, key = { RewardInstanceKey(it, pendingRewardInstances[it]) }) {
                            instanceCards(this, it)
                        }
                    }

                    // ── Section: Calendar ────────────────────────────────────
                    lazyColumn.item(key = "calendar") {
                        // The calendar takes both its expanded flag and its anchor date as mutable
                        // state, so any change it makes to the shown period stays with the caller.
                        CalendarSectionItem(
                            calendarCells,
                            calendarTitle,
                            calendarStats,
                            calendarExpandedDelegate,
                            calendarAnchorDelegate,
                            viewModel
                        )(this)
                    }
                } else {
                    // This row appears when data is null or normals is empty, even if resting
                    // items or reward rules exist.
                    lazyColumn.item(key = "empty") { EmptyStateItem(viewModel)(this) }
                }
    }
}
