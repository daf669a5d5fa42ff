/*
 * Exposes the app-level server endpoints as suspend functions, and every call is routed through
 * apiCall so all requests share the same handling. The api property is a getter, so each access
 * asks ApiClient for an instance, passing the application context rather than the caller's
 * context.
 */
package com.tordabex.app.data

import android.content.Context
import com.tordabex.app.data.api.AssistantApi
import com.tordabex.app.data.model.AppContactInfo
import com.tordabex.app.data.model.AppModuleAccess
import com.tordabex.app.data.model.AppVersionCheckResponse
import com.tordabex.app.data.model.HomeModuleLayoutDto
import com.tordabex.app.data.model.HomeModuleLayoutRequestDto
import com.tordabex.app.data.model.MediaUsageResponse
import retrofit2.HttpException

class AppRepository(private val context: Context) {

    private val api: AssistantApi
        get() = ApiClient.getApi(context.applicationContext)

    suspend fun versionCheck(currentVersion: String): AppVersionCheckResponse =
        apiCall { api.versionCheck(currentVersion) }

    suspend fun appModules(): List<AppModuleAccess> =
        apiCall { api.appModules() }

    suspend fun appContact(): AppContactInfo =
        apiCall { api.appContact() }

    suspend fun mediaUsage(): MediaUsageResponse =
        apiCall { api.getMediaUsage() }

    suspend fun deleteAccount() {
        apiCall {
            val res = api.deleteAccount()
            // The response status is checked by hand here because a non-successful status would
            // otherwise go unnoticed; throwing HttpException lets apiCall see it as a failure like
            // the other calls.
            if (!res.isSuccessful) {
                throw HttpException(res)
            }
        }
    }

    suspend fun getHomeLayout(): HomeModuleLayoutDto =
        apiCall { api.getHomeLayout() }

    suspend fun saveHomeLayout(layout: HomeModuleLayout): HomeModuleLayoutDto =
        apiCall {
            // The request DTO takes hidden as a list, so it is copied with toList, while order is
            // passed through as it is.
            api.saveHomeLayout(
                HomeModuleLayoutRequestDto(
                    order = layout.order,
                    hidden = layout.hidden.toList(),
                ),
            )
        }
}
