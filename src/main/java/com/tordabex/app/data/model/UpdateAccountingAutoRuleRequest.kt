/*
 * Partial update payload for an automatic accounting rule; each field is nullable and defaults to
 * null, so callers name only what changes.
 */
package com.tordabex.app.data.model

data class UpdateAccountingAutoRuleRequest(
  val name: String? = null,
  val entryType: String? = null,
  val amount: Double? = null,
  val categoryId: String? = null,
  val note: String? = null,
  val contactId: String? = null,
  val scheduleType: String? = null,
  val weekday: Int? = null,
  val monthDay: Int? = null,
  val enabled: Boolean? = null,
  val startDate: String? = null,
  val endDate: String? = null,
  val clearEndDate: Boolean? = null
)
