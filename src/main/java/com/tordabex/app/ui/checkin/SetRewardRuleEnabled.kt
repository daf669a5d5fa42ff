/*
 * Toggles a reward rule on the server, reports to onDone with error flag false, then reloads.
 */
package com.tordabex.app.ui.checkin

import com.tordabex.app.data.ApiException
import com.tordabex.app.data.model.RewardRule

internal suspend fun setRewardRuleEnabled(
    viewModel: CheckinViewModel,
    enabled: Boolean,
    rule: RewardRule,
    onDone: (String, Boolean) -> Unit
) {
  try {
    if (enabled) viewModel.repo.enableRewardRule(rule.id)
    else viewModel.repo.disableRewardRule(rule.id)
    onDone(if (enabled) "规则已启用" else "规则已停用", false)
    viewModel.load()
  } catch (exception: ApiException) {
    // An ApiException skips the reload; its message or a fallback goes to onDone flagged true.
    onDone(exception.message ?: "操作失败", true)
  }
}
