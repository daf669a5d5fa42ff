/*
 * Wraps each trading operation (loading, overall strategy, symbols, groups, trade records and sell
 * actions) in a suspend function that makes one AssistantApi call inside apiCall. Most methods
 * pass their arguments straight through and return the decoded model. The three delete methods
 * return nothing and check the HTTP status themselves. The only state held is the Context used to
 * get the API client.
 */
package com.tordabex.app.data

import android.content.Context

import com.tordabex.app.data.api.AssistantApi
import com.tordabex.app.data.model.CreateTradeRecordRequest
import com.tordabex.app.data.model.CreateTradingGroupRequest
import com.tordabex.app.data.model.CreateTradingSymbolRequest
import com.tordabex.app.data.model.ReorderTradingGroupsRequest
import com.tordabex.app.data.model.ReorderTradingSymbolsRequest
import com.tordabex.app.data.model.SellTradeActionRequest
import com.tordabex.app.data.model.TradeRecord
import com.tordabex.app.data.model.TradingDisciplineData
import com.tordabex.app.data.model.TradingGroup
import com.tordabex.app.data.model.TradingSymbol
import com.tordabex.app.data.model.UpdateOverallStrategyRequest
import com.tordabex.app.data.model.UpdateTradeRecordRequest
import com.tordabex.app.data.model.UpdateTradingGroupRequest
import com.tordabex.app.data.model.UpdateTradingSymbolRequest

import retrofit2.HttpException

class TradingRepository(private val context: Context) {
    /**
     * Custom getter, so ApiClient.getApi runs on every access, not once at construction. It is
     * given the application context rather than the Context passed in.
     */
    private val api: AssistantApi
        get() = ApiClient.getApi(context.applicationContext)

    suspend fun load(): TradingDisciplineData = apiCall {
        api.getTradingData()
    }

    /**
     * Returns the whole TradingDisciplineData, the same type load returns, rather than only the
     * strategy.
     */
    suspend fun updateOverallStrategy(request: UpdateOverallStrategyRequest): TradingDisciplineData = apiCall {
        api.updateOverallStrategy(request)
    }

    suspend fun createSymbol(request: CreateTradingSymbolRequest): TradingSymbol = apiCall {
        api.createTradingSymbol(request)
    }

    suspend fun updateSymbol(id: String, request: UpdateTradingSymbolRequest): TradingSymbol = apiCall {
        api.updateTradingSymbol(id, request)
    }

    suspend fun deleteSymbol(id: String) {
        apiCall {
            val response = api.deleteTradingSymbol(id)
            // The delete call hands back a Retrofit Response, which does not throw on a non-2xx
            // status. This check raises HttpException for such a status, for example 404, instead
            // of returning normally.
            if (!response.isSuccessful) {
                throw HttpException(response)
            }
        }
    }

    suspend fun createGroup(request: CreateTradingGroupRequest): TradingGroup = apiCall {
        api.createTradingGroup(request)
    }

    suspend fun updateGroup(id: String, request: UpdateTradingGroupRequest): TradingGroup = apiCall {
        api.updateTradingGroup(id, request)
    }

    suspend fun deleteGroup(id: String) {
        apiCall {
            val response = api.deleteTradingGroup(id)
            // Same status check as deleteSymbol.
            if (!response.isSuccessful) {
                throw HttpException(response)
            }
        }
    }

    suspend fun reorderGroups(ids: List<String>): List<TradingGroup> = apiCall {
        // The ids are sent unchanged and in the caller's order. Duplicates and unknown ids are not
        // checked here.
        api.reorderTradingGroups(ReorderTradingGroupsRequest(ids))
    }

    suspend fun reorderSymbols(ids: List<String>): List<TradingSymbol> = apiCall {
        api.reorderTradingSymbols(ReorderTradingSymbolsRequest(ids))
    }

    suspend fun createRecord(request: CreateTradeRecordRequest): TradeRecord = apiCall {
        api.createTradeRecord(request)
    }

    suspend fun updateRecord(id: String, request: UpdateTradeRecordRequest): TradeRecord = apiCall {
        api.updateTradeRecord(id, request)
    }

    suspend fun deleteRecord(id: String) {
        apiCall {
            val response = api.deleteTradeRecord(id)
            // Same status check as deleteSymbol.
            if (!response.isSuccessful) {
                throw HttpException(response)
            }
        }
    }

    /**
     * Returns the whole TradeRecord for id, as clearSellAction below also does.
     */
    suspend fun upsertSellAction(id: String, request: SellTradeActionRequest): TradeRecord = apiCall {
        api.upsertTradeSellAction(id, request)
    }

    suspend fun clearSellAction(id: String): TradeRecord = apiCall {
        api.clearTradeSellAction(id)
    }
}
