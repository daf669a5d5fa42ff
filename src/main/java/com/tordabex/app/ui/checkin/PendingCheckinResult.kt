package com.tordabex.app.ui.checkin

import com.tordabex.app.data.model.CheckinItem
import com.tordabex.app.data.model.CheckinLog
import com.tordabex.app.domain.CheckinStats

import java.time.LocalDate

/**
 * Checks in or undoes the check-in on the server and returns the message to show together
 * with the local state update to apply afterwards.
 */
internal suspend fun pendingCheckinResult(
    completed: Boolean,
    isPeriod: Boolean,
    todayKey: String,
    item: CheckinItem,
    logs: List<CheckinLog>,
    nowDate: LocalDate,
    viewModel: CheckinViewModel,
    todayChecked: Boolean,
    progress: Int,
    target: Int
): PendingResult =
    if (!completed) {
      // The server call comes first; if it throws, no PendingResult exists and local state stays
      // unchanged.
      val log = viewModel.repo.checkin(item.id, todayKey)
      // Period items count once per day, so a repeat check-in today keeps progress; otherwise use
      // the server count, or 1 when it is not positive.
      val nextProgress = if (isPeriod) {
        if (todayChecked) progress else progress + 1
      } else log.takeIf { it.count > 0 }?.count ?: 1
      val message = when {
        // Checked before the plain target case so reward items get their own message.
        CheckinStats.isRewardItem(item) && nextProgress >= target -> "奖励已领取，连续打卡从零开始！"
        nextProgress >= target -> "打卡完成，继续保持！"
        else -> "已记录 $nextProgress/$target，继续加油！"
      }
      PendingResult(message) { viewModel.mergeCheckinLog(log) }
    } else {
      // A period undo targets the date the period was completed, falling back to today.
      val cancelDate = if (!isPeriod) todayKey
      else CheckinStats.findPeriodCompleteDate(item, logs, nowDate)
          ?.let(CheckinStats::toDateKey)
          ?: todayKey
      viewModel.repo.uncheckin(item.id, cancelDate)
      PendingResult(if (isPeriod) "已撤回今日打卡" else "已取消今日打卡") {
        viewModel.removeCheckinLog(item.id, cancelDate)
      }
    }
