/*
 * Holds a new ledger's name; description and currency are optional and default to null.
 */
package com.tordabex.app.data.model

data class CreateAccountingLedgerRequest(
    val name: String,
    val description: String? = null,
    val currency: String? = null
)
