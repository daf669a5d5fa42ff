/*
 * Wraps the check-in item, person, reward-rule and reward-instance endpoints of AssistantApi as
 * suspend functions, each running one request inside apiCall. Methods that return a model hand
 * back the server's reply body directly. The delete and uncheckin endpoints give back a raw
 * Response, so those methods check the status themselves and throw HttpException on failure. The
 * only state held is the Context, and the methods need no particular call order.
 */
package com.tordabex.app.data

import android.content.Context

import com.tordabex.app.data.api.AssistantApi
import com.tordabex.app.data.model.CheckinData
import com.tordabex.app.data.model.CheckinItem
import com.tordabex.app.data.model.CheckinLog
import com.tordabex.app.data.model.CheckinPerson
import com.tordabex.app.data.model.CreateCheckinItemRequest
import com.tordabex.app.data.model.CreateCheckinLogRequest
import com.tordabex.app.data.model.CreateCheckinPersonRequest
import com.tordabex.app.data.model.CreateRewardRuleRequest
import com.tordabex.app.data.model.ExtendRewardInstanceRequest
import com.tordabex.app.data.model.RewardInstance
import com.tordabex.app.data.model.RewardRule
import com.tordabex.app.data.model.UpdateCheckinItemRequest
import com.tordabex.app.data.model.UpdateCheckinPersonRequest
import com.tordabex.app.data.model.UpdateRewardRuleRequest

import retrofit2.HttpException

class CheckinRepository(private val context: Context) {

    /**
     * Resolves the API through ApiClient on every call and passes the application context rather
     * than the context the repository was built with.
     */
    private fun getApi(): AssistantApi =
        ApiClient.getApi(context.applicationContext)

    suspend fun load(): CheckinData = apiCall {
        getApi().getCheckinData()
    }

    suspend fun createItem(request: CreateCheckinItemRequest): CheckinItem = apiCall {
        getApi().createCheckinItem(request)
    }

    suspend fun updateItem(id: String, request: UpdateCheckinItemRequest): CheckinItem = apiCall {
        getApi().updateCheckinItem(id, request)
    }

    /**
     * A Retrofit suspend call that returns Response does not throw on a non-2xx status. This check
     * turns such a reply, for example a 404, into an HttpException, matching the model-returning
     * methods.
     */
    suspend fun deleteItem(id: String) {
        apiCall {
            val resp = getApi().deleteCheckinItem(id)
            if (!resp.isSuccessful) throw HttpException(resp)
        }
    }

    suspend fun createPerson(request: CreateCheckinPersonRequest): CheckinPerson = apiCall {
        getApi().createCheckinPerson(request)
    }

    suspend fun updatePerson(id: String, request: UpdateCheckinPersonRequest): CheckinPerson = apiCall {
        getApi().updateCheckinPerson(id, request)
    }

    suspend fun deletePerson(id: String) {
        apiCall {
            val resp = getApi().deleteCheckinPerson(id)
            if (!resp.isSuccessful) throw HttpException(resp)
        }
    }

    /**
     * checkDate is optional; when the caller omits it, null is put into CreateCheckinLogRequest as
     * given.
     */
    suspend fun checkin(itemId: String, checkDate: String? = null): CheckinLog = apiCall {
        getApi().checkin(CreateCheckinLogRequest(itemId, checkDate))
    }

    /**
     * Uses the same status check as deleteItem, but itemId and checkDate go to the API as separate
     * arguments instead of a request body.
     */
    suspend fun uncheckin(itemId: String, checkDate: String? = null) {
        apiCall {
            val resp = getApi().uncheckin(itemId, checkDate)
            if (!resp.isSuccessful) throw HttpException(resp)
        }
    }

    suspend fun createRewardRule(request: CreateRewardRuleRequest): RewardRule = apiCall {
        getApi().createRewardRule(request)
    }

    suspend fun updateRewardRule(id: String, request: UpdateRewardRuleRequest): RewardRule = apiCall {
        getApi().updateRewardRule(id, request)
    }

    suspend fun deleteRewardRule(id: String) {
        apiCall {
            val resp = getApi().deleteRewardRule(id)
            if (!resp.isSuccessful) throw HttpException(resp)
        }
    }

    suspend fun enableRewardRule(id: String): RewardRule = apiCall {
        getApi().enableRewardRule(id)
    }

    suspend fun disableRewardRule(id: String): RewardRule = apiCall {
        getApi().disableRewardRule(id)
    }

    suspend fun useRewardInstance(id: String): RewardInstance = apiCall {
        getApi().useRewardInstance(id)
    }

    suspend fun unuseRewardInstance(id: String): RewardInstance = apiCall {
        getApi().unuseRewardInstance(id)
    }

    /**
     * days is wrapped in ExtendRewardInstanceRequest unchecked, so zero or negative values are
     * sent as given.
     */
    suspend fun extendRewardInstance(id: String, days: Int): RewardInstance = apiCall {
        getApi().extendRewardInstance(id, ExtendRewardInstanceRequest(days))
    }
}
