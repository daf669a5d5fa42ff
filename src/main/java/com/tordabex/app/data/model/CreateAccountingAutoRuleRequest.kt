/*
 * Holds the data to create an auto rule in a ledger; ledgerId, name, entryType, amount and
 * scheduleType have no defaults, and enabled defaults to true.
 */
package com.tordabex.app.data.model

data class CreateAccountingAutoRuleRequest(
    val ledgerId: String,
    val name: String,
    val entryType: String,
    val amount: Double,
    val categoryId: String? = null,
    val note: String? = null,
    val contactId: String? = null,
    val scheduleType: String,
    val weekday: Int? = null,
    val monthDay: Int? = null,
    val enabled: Boolean? = true,
    val startDate: String? = null,
    val endDate: String? = null,
)
