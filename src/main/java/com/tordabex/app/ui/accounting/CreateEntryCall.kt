/*
 * Private suspend helpers forward create and update requests to the repository, and one of them
 * chains an update with a confirmation.
 */
package com.tordabex.app.ui.accounting

import com.tordabex.app.data.AccountingRepository
import com.tordabex.app.data.model.CreateAccountingEntryRequest
import com.tordabex.app.data.model.UpdateAccountingEntryRequest

private suspend fun createEntryCall(
    repository: AccountingRepository,
    request: CreateAccountingEntryRequest
) = repository.createEntry(request)

private suspend fun updateEntryCall(
    repository: AccountingRepository,
    id: String,
    request: UpdateAccountingEntryRequest
) = repository.updateEntry(id, request)

/**
 * let discards the update's result, so callers get only confirmEntry's result; if updateEntry
 * throws, confirmation never runs.
 */
private suspend fun updateAndConfirmEntryCall(
    repository: AccountingRepository,
    id: String,
    request: UpdateAccountingEntryRequest
) = repository.updateEntry(id, request).let { repository.confirmEntry(id) }
