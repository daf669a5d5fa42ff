/*
 * Wraps the AssistantApi endpoints for change tracks, their records, trend points, shares, and
 * media upload credentials and registration as suspend functions. Each method hands its arguments
 * to one api call run inside apiCall and returns the typed result. The api property is a getter,
 * so ApiClient.getApi is called again on every use rather than cached. The delete methods get back
 * a raw Retrofit Response, so they check its status themselves.
 */
package com.tordabex.app.data

import android.content.Context
import com.tordabex.app.data.api.AssistantApi
import com.tordabex.app.data.model.ChangeData
import com.tordabex.app.data.model.ChangeRecord
import com.tordabex.app.data.model.ChangeRecordsPage
import com.tordabex.app.data.model.ChangeTrack
import com.tordabex.app.data.model.ChangeTrackShareItem
import com.tordabex.app.data.model.ChangeTrackTemplate
import com.tordabex.app.data.model.ChangeTrendPointsPage
import com.tordabex.app.data.model.CosStsCredentials
import com.tordabex.app.data.model.CreateChangeRecordRequest
import com.tordabex.app.data.model.CreateChangeTrackRequest
import com.tordabex.app.data.model.CreateChangeTrackShareRequest
import com.tordabex.app.data.model.CreateChangeTrackShareResponse
import com.tordabex.app.data.model.MediaResourceResponse
import com.tordabex.app.data.model.RegisterMediaResourceRequest
import com.tordabex.app.data.model.UpdateChangeRecordRequest
import com.tordabex.app.data.model.UpdateChangeTrackRequest
import com.tordabex.app.data.model.UpdateChangeTrackShareAccessRequest
import retrofit2.HttpException

class ChangeRepository(private val context: Context) {
  /**
   * Passes the application context rather than the one given, and looks the client up again on
   * each access.
   */
  private val api: AssistantApi get() = ApiClient.getApi(context.applicationContext)

  suspend fun load(): ChangeData = apiCall { api.getChangeData() }
  suspend fun listTrackTemplates(): List<ChangeTrackTemplate> = apiCall { api.listChangeTrackTemplates() }
  suspend fun getTrack(id: String): ChangeTrack = apiCall { api.getChangeTrack(id) }
  /**
   * The page number is passed through unchanged, and a page holds 15 records unless the caller
   * says otherwise.
   */
  suspend fun listRecords(trackId: String, page: Int, size: Int = 15): ChangeRecordsPage =
    apiCall { api.getChangeTrackRecords(trackId, page, size) }

  /**
   * The from and to bounds go to the server as plain strings with no parsing here, and a page
   * holds 20 points by default.
   */
  suspend fun listTrendPoints(trackId: String, from: String, to: String, page: Int, size: Int = 20): ChangeTrendPointsPage =
    apiCall { api.getChangeTrendPoints(trackId, from, to, page, size) }

  suspend fun createTrack(request: CreateChangeTrackRequest): ChangeTrack =
    apiCall { api.createChangeTrack(request) }

  suspend fun updateTrack(id: String, request: UpdateChangeTrackRequest): ChangeTrack =
    apiCall { api.updateChangeTrack(id, request) }

  /**
   * Retrofit does not throw for a non-2xx status on a Response return type, so the status is
   * checked here. Without this check a failed delete would return normally.
   */
  suspend fun deleteTrack(id: String) {
    apiCall {
      val response = api.deleteChangeTrack(id)
      if (!response.isSuccessful) throw HttpException(response)
    }
  }

  suspend fun createRecord(trackId: String, request: CreateChangeRecordRequest): ChangeRecord =
    apiCall { api.createChangeRecord(trackId, request) }

  suspend fun updateRecord(id: String, request: UpdateChangeRecordRequest): ChangeRecord =
    apiCall { api.updateChangeRecord(id, request) }

  suspend fun deleteRecord(id: String) {
    apiCall {
      val response = api.deleteChangeRecord(id)
      if (!response.isSuccessful) throw HttpException(response)
    }
  }

  suspend fun createShare(trackId: String, request: CreateChangeTrackShareRequest): CreateChangeTrackShareResponse =
    apiCall { api.createChangeTrackShare(trackId, request) }

  suspend fun listShares(trackId: String): List<ChangeTrackShareItem> =
    apiCall { api.listChangeTrackShares(trackId) }

  /**
   * A share entry is addressed by track, share and subject ids together. The closed flag is
   * wrapped in its own request body.
   */
  suspend fun updateShareAccess(trackId: String, shareId: String, subjectId: String, closed: Boolean): ChangeTrackShareItem =
    apiCall { api.updateChangeTrackShareAccess(trackId, shareId, subjectId, UpdateChangeTrackShareAccessRequest(closed)) }

  suspend fun deleteShare(trackId: String, shareId: String, subjectId: String) {
    apiCall {
      val response = api.deleteChangeTrackShare(trackId, shareId, subjectId)
      if (!response.isSuccessful) throw HttpException(response)
    }
  }

  /**
   * When no business module is named, the credentials are requested for "change".
   */
  suspend fun getCosSts(businessModule: String = "change"): CosStsCredentials =
    apiCall { api.getCosSts(businessModule) }

  suspend fun registerMedia(request: RegisterMediaResourceRequest): MediaResourceResponse =
    apiCall { api.registerMediaResource(request) }
}
