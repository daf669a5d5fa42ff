package com.tordabex.app.ui.checkin

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.tordabex.app.data.model.CalendarDayCell
import com.tordabex.app.data.model.CheckinData
import com.tordabex.app.data.model.CheckinItem
import com.tordabex.app.data.model.CheckinOverviewStats
import com.tordabex.app.data.model.RewardInstance
import com.tordabex.app.data.model.RewardRule
import java.time.LocalDate

/**
 * Builds the check-in list's rows from precomputed lists. It holds MutableState delegates rather
 * than plain values, so rows can read and write the current state at the time they run. Rest,
 * calendar and detail toggles therefore change the screen without rebuilding this object.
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
    private val calendarStats: Pair<Int, Double>,
    private val calendarExpandedDelegate: MutableState<Boolean>,
    private val calendarAnchorDelegate: MutableState<LocalDate>
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
                // The overview is added before the empty-state check, so it shows even when there
                // is no plan for today.
                if (overview != null) {
                    lazyColumn.item(key = "overview") {
                        CheckinOverviewSection(
                            stats = overview,
                            state = stateDelegate.value
                        )
                    }
                }
                // Every section below, including rewards and the calendar, needs both data and at
                // least one normal item. Otherwise only the empty state is shown, even if rewards
                // exist.
                if (data != null && normals.isNotEmpty()) {

                    // ── Section: Today ───────────────────────────────────────
                    lazyColumn.item(key = "section-today") { SectionHeader("TODAY", "ማስቢል") }
                    // Keys are positional, so they stay unique even if two models are equal. A
                    // card's saved row state follows its slot, not its model.
                    lazyColumn.itemsIndexed(todayModels, key = { index, _ -> "today-$index" }) { _, model ->
                        CheckinPlanCard(
                            model = model,
                            actionsEnabled = stateDelegate.value.isLoading.not(),
                            onSaveCheckin = { value, note ->
                                viewModel.saveCheckinPlanValue(
                                    model = model,
                                    value = value,
                                    note = note,
                                    onSuccess = {
                                        showMsg("sauvegardé")
                                    }
                                )
                            }
                        ) {
                            detailItemDelegate.value = it
                        }
                    }

                    if (resting.isNotEmpty()) {
                        lazyColumn.item(key = "rest-collapse") {
                            RestingHeader(
                                count = resting.size,
                                expanded = restExpandedDelegate.value,
                                onToggle = { restExpandedDelegate.value = !restExpandedDelegate.value }
                            )
                        }
                        // The expanded flag is read while the list is built, so resting rows are
                        // only added when it is true. Toggling it rebuilds the list.
                        if (restExpandedDelegate.value) {
                            // Resting cards are read-only: actions are disabled and saving does
                            // nothing, but tapping still opens the detail.
                            lazyColumn.itemsIndexed(restingModels, key = { index, _ -> "rest-$index" }) { _, model ->
                                CheckinPlanCard(
                                    model = model,
                                    isResting = true,
                                    actionsEnabled = false,
                                    onSaveCheckin = { _, _ -> }
                                ) {
                                    detailItemDelegate.value = it
                                }
                            }
                        }
                    }

                    lazyColumn.item(key = "section-reward-rules") { RewardRulesHeader(viewModel) }
                    if (rewardRules.isEmpty()) {
                        lazyColumn.item(key = "reward-rules-empty") { RewardRulesEmpty() }
                    } else {
                        // LazyColumn rejects duplicate keys. Two unnamed rules with the same plan,
                        // threshold and expiry would collide.
                        lazyColumn.itemsIndexed(rewardRules, key = { _, it -> it.name ?: "${it.plan}:${it.thresholdMinutes}:${it.expiresDays}" }) { _, rule ->
                            RewardRuleCard(rule = rule, allItems = allItems, actionsEnabled = false)
                        }
                    }

                    lazyColumn.item(key = "section-reward-instances") { RewardInstancesHeader(viewModel) }
                    if (pendingRewardInstances.isEmpty()) {
                        lazyColumn.item(key = "reward-instances-empty") { RewardInstancesEmpty() }
                    } else {
                        // Unnamed instances are keyed by plan, trigger day and status. These three
                        // must be unique among the pending instances.
                        lazyColumn.itemsIndexed(pendingRewardInstances, key = { _, it -> it.name ?: "${it.plan}:${it.triggeredOn}:${it.status}" }) { _, instance ->
                            RewardInstanceCard(
                                instance = instance,
                                onExtend = { extendInstanceDelegate.value = it },
                                onComplete = {
                                    viewModel.updateRewardInstanceStatus(it, "done") { updated, _ ->
                                        if (updated) showMsg("Rewarded completed.")
                                    }
                                }
                            )
                        }
                    }

                    // ── Section: Calendar ────────────────────────────────────
                    if (allItems.isNotEmpty()) {
                        // The calendar is only added when there is at least one item.
                        lazyColumn.item(key = "calendar-section") { SectionHeader("CALENDAR", "ካሌንደሩ") }
                        lazyColumn.item(key = "calendar") {
                            StatusCalendar(
                                days = calendarCells,
                                totalDoneStreak = calendarTitle,
                                weeklyStats = calendarStats,
                                expanded = calendarExpandedDelegate.value,
                                onToggle = { calendarExpandedDelegate.value = !calendarExpandedDelegate.value },
                                onMove = { previous ->
                                    calendarAnchorDelegate.value = if (previous) {
                                        // LocalDate clamps to the last valid day, for example
                                        // 2024-03-31 minus one month gives 2024-02-29.
                                        calendarAnchorDelegate.value.minusMonths(1)
                                    } else {
                                        calendarAnchorDelegate.value.plusMonths(1)
                                    }
                                }
                            )
                        }
                    }
                } else {
                    lazyColumn.item(key = "empty") { EmptyState(viewModel) }
                }
    }
}
