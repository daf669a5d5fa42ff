/*
 * Wraps the accounting backend in suspend functions: one call loads a full AccountingData
 * snapshot, and the rest create, update or delete ledgers, categories, entries, auto rules,
 * templates, contacts and contact relationships, or confirm an entry. Every call gets the service
 * through the api property and runs its request inside apiCall, so whatever apiCall does with
 * results and exceptions applies the same way to all of them. Create, update and confirm return
 * the object the server sends back. Delete calls return nothing and turn a non-successful HTTP
 * status into an HttpException.
 */
package com.tordabex.app.data

import android.content.Context

import com.tordabex.app.data.api.AssistantApi
import com.tordabex.app.data.model.AccountingAutoRule
import com.tordabex.app.data.model.AccountingCategory
import com.tordabex.app.data.model.AccountingContact
import com.tordabex.app.data.model.AccountingContactRelationship
import com.tordabex.app.data.model.AccountingData
import com.tordabex.app.data.model.AccountingEntry
import com.tordabex.app.data.model.AccountingEntryTemplate
import com.tordabex.app.data.model.AccountingLedger
import com.tordabex.app.data.model.CreateAccountingAutoRuleRequest
import com.tordabex.app.data.model.CreateAccountingCategoryRequest
import com.tordabex.app.data.model.CreateAccountingContactRelationshipRequest
import com.tordabex.app.data.model.CreateAccountingContactRequest
import com.tordabex.app.data.model.CreateAccountingEntryRequest
import com.tordabex.app.data.model.CreateAccountingEntryTemplateRequest
import com.tordabex.app.data.model.CreateAccountingLedgerRequest
import com.tordabex.app.data.model.UpdateAccountingAutoRuleRequest
import com.tordabex.app.data.model.UpdateAccountingCategoryRequest
import com.tordabex.app.data.model.UpdateAccountingContactRelationshipRequest
import com.tordabex.app.data.model.UpdateAccountingContactRequest
import com.tordabex.app.data.model.UpdateAccountingEntryRequest
import com.tordabex.app.data.model.UpdateAccountingEntryTemplateRequest
import com.tordabex.app.data.model.UpdateAccountingLedgerRequest

import retrofit2.HttpException

class AccountingRepository(private val context: Context) {
    /**
     * The getter runs on every access, so each request calls ApiClient.getApi again with the
     * application context and no service instance is cached in this object.
     */
    private val api: AssistantApi
        get() = ApiClient.getApi(context.applicationContext)

    /**
     * The whole accounting state comes back in one request; the mutation methods below return only
     * the single changed object, never a refreshed AccountingData.
     */
    suspend fun load(): AccountingData = apiCall { api.getAccountingData() }

    suspend fun createLedger(request: CreateAccountingLedgerRequest): AccountingLedger =
        apiCall { api.createAccountingLedger(request) }

    suspend fun updateLedger(id: String, request: UpdateAccountingLedgerRequest): AccountingLedger =
        apiCall { api.updateAccountingLedger(id, request) }

    suspend fun deleteLedger(id: String) {
        apiCall {
            val response = api.deleteAccountingLedger(id)
            // Delete endpoints return a Retrofit Response rather than a body, and Retrofit does
            // not throw on a non-2xx status in that case, so the check is made here. Throwing
            // HttpException makes a rejected delete, for example a 404, fail the same way a failed
            // create or update does instead of returning normally.
            if (!response.isSuccessful) throw HttpException(response)
        }
    }

    suspend fun createCategory(request: CreateAccountingCategoryRequest): AccountingCategory =
        apiCall { api.createAccountingCategory(request) }

    suspend fun updateCategory(id: String, request: UpdateAccountingCategoryRequest): AccountingCategory =
        apiCall { api.updateAccountingCategory(id, request) }

    suspend fun deleteCategory(id: String) {
        apiCall {
            val response = api.deleteAccountingCategory(id)
            // Same status check as for ledgers; without it a refused category deletion would look
            // like a success to the caller.
            if (!response.isSuccessful) throw HttpException(response)
        }
    }

    suspend fun createEntry(request: CreateAccountingEntryRequest): AccountingEntry =
        apiCall { api.createAccountingEntry(request) }

    suspend fun updateEntry(id: String, request: UpdateAccountingEntryRequest): AccountingEntry =
        apiCall { api.updateAccountingEntry(id, request) }

    suspend fun deleteEntry(id: String) {
        apiCall {
            val response = api.deleteAccountingEntry(id)
            // A failed entry deletion surfaces as HttpException carrying the response, so callers
            // can read its status code.
            if (!response.isSuccessful) throw HttpException(response)
        }
    }

    /**
     * Only the id is sent, with no request body, and the result is the entry as the server reports
     * it after confirmation.
     */
    suspend fun confirmEntry(id: String): AccountingEntry =
        apiCall { api.confirmAccountingEntry(id) }

    suspend fun createAutoRule(request: CreateAccountingAutoRuleRequest): AccountingAutoRule =
        apiCall { api.createAccountingAutoRule(request) }

    /**
     * Auto rules are keyed by Long ids, unlike the String ids used by every other resource here.
     */
    suspend fun updateAutoRule(
        id: Long,
        request: UpdateAccountingAutoRuleRequest
    ): AccountingAutoRule = apiCall { api.updateAccountingAutoRule(id, request) }

    suspend fun deleteAutoRule(id: Long) {
        apiCall {
            val response = api.deleteAccountingAutoRule(id)
            // The check works the same way as in the other deletes, only with a Long id.
            if (!response.isSuccessful) throw HttpException(response)
        }
    }

    suspend fun createTemplate(request: CreateAccountingEntryTemplateRequest): AccountingEntryTemplate =
        apiCall { api.createAccountingTemplate(request) }

    suspend fun updateTemplate(
        id: String,
        request: UpdateAccountingEntryTemplateRequest
    ): AccountingEntryTemplate = apiCall { api.updateAccountingTemplate(id, request) }

    suspend fun deleteTemplate(id: String) {
        apiCall {
            val response = api.deleteAccountingTemplate(id)
            // Without this check a template deletion that returned an error status would complete
            // silently.
            if (!response.isSuccessful) throw HttpException(response)
        }
    }

    suspend fun createContact(request: CreateAccountingContactRequest): AccountingContact =
        apiCall { api.createAccountingContact(request) }

    suspend fun updateContact(
        id: String,
        request: UpdateAccountingContactRequest
    ): AccountingContact = apiCall { api.updateAccountingContact(id, request) }

    suspend fun deleteContact(id: String) {
        apiCall {
            val response = api.deleteAccountingContact(id)
            if (!response.isSuccessful) throw HttpException(response)
        }
    }

    suspend fun createContactRelationship(
        request: CreateAccountingContactRelationshipRequest
    ): AccountingContactRelationship =
        apiCall { api.createAccountingContactRelationship(request) }

    suspend fun updateContactRelationship(
        id: String,
        request: UpdateAccountingContactRelationshipRequest
    ): AccountingContactRelationship =
        apiCall { api.updateAccountingContactRelationship(id, request) }

    suspend fun deleteContactRelationship(id: String) {
        apiCall {
            val response = api.deleteAccountingContactRelationship(id)
            // This is the same status-to-exception rule as in every other delete here, so callers
            // handle all removals alike.
            if (!response.isSuccessful) throw HttpException(response)
        }
    }
}
