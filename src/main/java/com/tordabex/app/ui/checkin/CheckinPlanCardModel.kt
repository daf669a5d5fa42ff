/*
 * Pairs a check-in item with the flags, counts and text that one plan card shows; as a data class,
 * it compares by value.
 */
package com.tordabex.app.ui.checkin

import com.tordabex.app.data.model.CheckinItem

data class CheckinPlanCardModel(
    val item: CheckinItem,
    val scheduled: Boolean,
    val isPeriod: Boolean,
    val canToggle: Boolean,
    val checked: Boolean,
    val todayChecked: Boolean,
    val waiting: Boolean,
    val progress: Int,
    val target: Int,
    val streak: Int,
    val meta: String,
    val actionLabel: String
)
