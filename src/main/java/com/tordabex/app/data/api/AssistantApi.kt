package com.tordabex.app.data.api

import com.tordabex.app.data.model.AccountingAutoRule
import com.tordabex.app.data.model.AccountingCategory
import com.tordabex.app.data.model.AccountingContact
import com.tordabex.app.data.model.AccountingContactRelationship
import com.tordabex.app.data.model.AccountingData
import com.tordabex.app.data.model.AccountingEntry
import com.tordabex.app.data.model.AccountingEntryTemplate
import com.tordabex.app.data.model.AccountingLedger
import com.tordabex.app.data.model.AppContactInfo
import com.tordabex.app.data.model.AppModuleAccess
import com.tordabex.app.data.model.AppVersionCheckResponse
import com.tordabex.app.data.model.AuthResponse
import com.tordabex.app.data.model.BatchFileNodesRequest
import com.tordabex.app.data.model.ChangeData
import com.tordabex.app.data.model.ChangeRecord
import com.tordabex.app.data.model.ChangeRecordsPage
import com.tordabex.app.data.model.ChangeTrack
import com.tordabex.app.data.model.ChangeTrackShareItem
import com.tordabex.app.data.model.ChangeTrackTemplate
import com.tordabex.app.data.model.ChangeTrendPointsPage
import com.tordabex.app.data.model.CheckinData
import com.tordabex.app.data.model.CheckinItem
import com.tordabex.app.data.model.CheckinLog
import com.tordabex.app.data.model.CheckinPerson
import com.tordabex.app.data.model.CosStsCredentials
import com.tordabex.app.data.model.CreateAccountingAutoRuleRequest
import com.tordabex.app.data.model.CreateAccountingCategoryRequest
import com.tordabex.app.data.model.CreateAccountingContactRelationshipRequest
import com.tordabex.app.data.model.CreateAccountingContactRequest
import com.tordabex.app.data.model.CreateAccountingEntryRequest
import com.tordabex.app.data.model.CreateAccountingEntryTemplateRequest
import com.tordabex.app.data.model.CreateAccountingLedgerRequest
import com.tordabex.app.data.model.CreateChangeRecordRequest
import com.tordabex.app.data.model.CreateChangeTrackRequest
import com.tordabex.app.data.model.CreateChangeTrackShareRequest
import com.tordabex.app.data.model.CreateChangeTrackShareResponse
import com.tordabex.app.data.model.CreateCheckinItemRequest
import com.tordabex.app.data.model.CreateCheckinLogRequest
import com.tordabex.app.data.model.CreateCheckinPersonRequest
import com.tordabex.app.data.model.CreateFileLibraryRequest
import com.tordabex.app.data.model.CreateFileNodeRequest
import com.tordabex.app.data.model.CreateRewardRuleRequest
import com.tordabex.app.data.model.CreateTodoItemRequest
import com.tordabex.app.data.model.CreateTradeRecordRequest
import com.tordabex.app.data.model.CreateTradingGroupRequest
import com.tordabex.app.data.model.CreateTradingSymbolRequest
import com.tordabex.app.data.model.ExtendRewardInstanceRequest
import com.tordabex.app.data.model.FileLibraryDto
import com.tordabex.app.data.model.FileNodeDto
import com.tordabex.app.data.model.HomeModuleLayoutDto
import com.tordabex.app.data.model.HomeModuleLayoutRequestDto
import com.tordabex.app.data.model.LoginRequest
import com.tordabex.app.data.model.MediaResourceResponse
import com.tordabex.app.data.model.MediaUsageResponse
import com.tordabex.app.data.model.RegisterMediaResourceRequest
import com.tordabex.app.data.model.RegisterRequest
import com.tordabex.app.data.model.ReorderTradingGroupsRequest
import com.tordabex.app.data.model.ReorderTradingSymbolsRequest
import com.tordabex.app.data.model.RewardInstance
import com.tordabex.app.data.model.RewardRule
import com.tordabex.app.data.model.SellTradeActionRequest
import com.tordabex.app.data.model.TodoData
import com.tordabex.app.data.model.TodoItem
import com.tordabex.app.data.model.TradeRecord
import com.tordabex.app.data.model.TradingDisciplineData
import com.tordabex.app.data.model.TradingGroup
import com.tordabex.app.data.model.TradingSymbol
import com.tordabex.app.data.model.UpdateAccountingAutoRuleRequest
import com.tordabex.app.data.model.UpdateAccountingCategoryRequest
import com.tordabex.app.data.model.UpdateAccountingContactRelationshipRequest
import com.tordabex.app.data.model.UpdateAccountingContactRequest
import com.tordabex.app.data.model.UpdateAccountingEntryRequest
import com.tordabex.app.data.model.UpdateAccountingEntryTemplateRequest
import com.tordabex.app.data.model.UpdateAccountingLedgerRequest
import com.tordabex.app.data.model.UpdateChangeRecordRequest
import com.tordabex.app.data.model.UpdateChangeTrackRequest
import com.tordabex.app.data.model.UpdateChangeTrackShareAccessRequest
import com.tordabex.app.data.model.UpdateCheckinItemRequest
import com.tordabex.app.data.model.UpdateCheckinPersonRequest
import com.tordabex.app.data.model.UpdateFileLibraryRequest
import com.tordabex.app.data.model.UpdateOverallStrategyRequest
import com.tordabex.app.data.model.UpdateProfileRequest
import com.tordabex.app.data.model.UpdateRewardRuleRequest
import com.tordabex.app.data.model.UpdateTodoItemRequest
import com.tordabex.app.data.model.UpdateTradeRecordRequest
import com.tordabex.app.data.model.UpdateTradingGroupRequest
import com.tordabex.app.data.model.UpdateTradingSymbolRequest
import com.tordabex.app.data.model.UserProfile
import com.tordabex.app.data.model.WeChatLoginRequest

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit builds the implementation of this interface at runtime. A path value is URL-encoded
 * into its own segment, and a query argument passed as null is left out of the URL.
 */
interface AssistantApi {
    /**
     * Wrapped in Response so a failing status comes back as a value rather than an exception. On
     * such a status body() is null, so callers must check isSuccessful before reading the map.
     */
    @GET("health")
    suspend fun health(): Response<Map<String, String>>

    /**
     * register, login and wechatLogin each send a request model and decode an AuthResponse. Any
     * error status is thrown rather than returned.
     */
    @POST("auth/register")
    suspend fun register(@Body body: RegisterRequest): AuthResponse

    @POST("auth/login")
    suspend fun login(@Body body: LoginRequest): AuthResponse

    /**
     * Sends a POST with no body. The only input is whatever the shared client attaches to each
     * request.
     */
    @POST("auth/dev-login")
    suspend fun devLogin(): AuthResponse

    @POST("auth/wechat")
    suspend fun wechatLogin(@Body body: WeChatLoginRequest): AuthResponse

    /**
     * logout and deleteAccount return Response<Unit>, so the status is the whole result. The Unit
     * body is discarded, and callers check the status to know whether the server accepted the
     * call.
     */
    @POST("auth/logout")
    suspend fun logout(): Response<Unit>

    @POST("auth/delete-account")
    suspend fun deleteAccount(): Response<Unit>

    /**
     * me reads the profile and updateProfile writes it, and both decode a UserProfile. After an
     * update, callers can take the returned profile as the new state.
     */
    @GET("auth/me")
    suspend fun me(): UserProfile

    @PUT("auth/profile")
    suspend fun updateProfile(@Body body: UpdateProfileRequest): UserProfile

    /**
     * Bodyless POST whose result is only the status in the Response.
     */
    @POST("auth/heartbeat")
    suspend fun heartbeat(): Response<Unit>

    /**
     * businessModule is a required query value. It is non-nullable, so it is always present in the
     * URL.
     */
    @GET("media/cos-sts")
    suspend fun getCosSts(@Query("businessModule") businessModule: String): CosStsCredentials

    @GET("media/resources/{id}")
    suspend fun getMediaResource(@Path("id") id: String): MediaResourceResponse

    @GET("media/usage")
    suspend fun getMediaUsage(): MediaUsageResponse

    /**
     * Sends the request model and decodes a MediaResourceResponse, the same type getMediaResource
     * returns for a single id.
     */
    @POST("media/resources")
    suspend fun registerMediaResource(@Body body: RegisterMediaResourceRequest): MediaResourceResponse

    @GET("app/contact")
    suspend fun appContact(): AppContactInfo

    @POST("file-catalog/libraries")
    suspend fun createFileLibrary(@Body body: CreateFileLibraryRequest): FileLibraryDto

    @GET("file-catalog/libraries")
    suspend fun listFileLibraries(): List<FileLibraryDto>

    /**
     * The only update in this interface sent with PATCH; every other update method uses PUT.
     */
    @PATCH("file-catalog/libraries/{id}")
    suspend fun updateFileLibrary(@Path("id") id: String, @Body body: UpdateFileLibraryRequest): FileLibraryDto

    @DELETE("file-catalog/libraries/{id}")
    suspend fun deleteFileLibrary(@Path("id") id: String): Response<Unit>

    /**
     * The path placeholder is named id but is bound to libraryId. The new node's details travel in
     * the body.
     */
    @POST("file-catalog/libraries/{id}/nodes")
    suspend fun createFileFolder(@Path("id") libraryId: String, @Body body: CreateFileNodeRequest): FileNodeDto

    /**
     * Sends many nodes for one library in a single POST body and decodes the list the server
     * returns.
     */
    @POST("file-catalog/libraries/{id}/nodes/batch")
    suspend fun batchUpsertFileNodes(@Path("id") libraryId: String, @Body body: BatchFileNodesRequest): List<FileNodeDto>

    /**
     * Both filters default to null, and Retrofit drops null query values. A call with only
     * libraryId therefore sends no filter. kinds is one string, so any combining of several kinds
     * happens before the call.
     */
    @GET("file-catalog/libraries/{id}/nodes")
    suspend fun listFileNodes(
        @Path("id") libraryId: String,
        @Query("parentPath") parentPath: String? = null,
        @Query("kinds") kinds: String? = null,
    ): List<FileNodeDto>

    /**
     * The node to delete is named by relativePath as a query value, not as a path segment. The
     * library id is the only value in the path.
     */
    @DELETE("file-catalog/libraries/{id}/nodes")
    suspend fun deleteFileNode(
        @Path("id") libraryId: String,
        @Query("relativePath") relativePath: String,
    ): Response<Unit>

    /**
     * currentVersion is required and sent as a query value. The answer is decoded into
     * AppVersionCheckResponse.
     */
    @GET("app/version-check")
    suspend fun versionCheck(@Query("currentVersion") currentVersion: String): AppVersionCheckResponse

    @GET("app/modules")
    suspend fun appModules(): List<AppModuleAccess>

    @GET("app/home-layout")
    suspend fun getHomeLayout(): HomeModuleLayoutDto

    /**
     * The request and response use different models. The decoded HomeModuleLayoutDto is what the
     * server returns after saving, the same type getHomeLayout reads.
     */
    @PUT("app/home-layout")
    suspend fun saveHomeLayout(@Body body: HomeModuleLayoutRequestDto): HomeModuleLayoutDto

    @GET("trading")
    suspend fun getTradingData(): TradingDisciplineData

    /**
     * Unlike the other trading updates, this returns the whole TradingDisciplineData rather than
     * one changed object.
     */
    @PUT("trading/overall-strategy")
    suspend fun updateOverallStrategy(@Body body: UpdateOverallStrategyRequest): TradingDisciplineData

    @POST("trading/groups")
    suspend fun createTradingGroup(@Body group: CreateTradingGroupRequest): TradingGroup

    @PUT("trading/groups/{id}")
    suspend fun updateTradingGroup(@Path("id") groupId: String, @Body body: UpdateTradingGroupRequest): TradingGroup

    /**
     * Both reorder calls send their order in the body and decode a full list instead of a status.
     * Their URLs end in a literal reorder segment in the spot where the update calls put an id.
     */
    @PUT("trading/groups/reorder")
    suspend fun reorderTradingGroups(@Body body: ReorderTradingGroupsRequest): List<TradingGroup>

    @DELETE("trading/groups/{id}")
    suspend fun deleteTradingGroup(@Path("id") groupId: String): Response<Unit>

    @POST("trading/symbols")
    suspend fun createTradingSymbol(@Body request: CreateTradingSymbolRequest): TradingSymbol

    @PUT("trading/symbols/{id}")
    suspend fun updateTradingSymbol(@Path("id") symbolId: String, @Body request: UpdateTradingSymbolRequest): TradingSymbol

    @PUT("trading/symbols/reorder")
    suspend fun reorderTradingSymbols(@Body request: ReorderTradingSymbolsRequest): List<TradingSymbol>

    @DELETE("trading/symbols/{id}")
    suspend fun deleteTradingSymbol(@Path("id") symbolId: String): Response<Unit>

    @POST("trading/records")
    suspend fun createTradeRecord(@Body record: CreateTradeRecordRequest): TradeRecord

    @PUT("trading/records/{id}")
    suspend fun updateTradeRecord(@Path("id") recordId: String, @Body body: UpdateTradeRecordRequest): TradeRecord

    @DELETE("trading/records/{id}")
    suspend fun deleteTradeRecord(@Path("id") recordId: String): Response<Unit>

    /**
     * Writes the sell action with PUT to the record's sell path. The updated TradeRecord is
     * decoded from the response.
     */
    @PUT("trading/records/{id}/sell")
    suspend fun upsertTradeSellAction(
        @Path("id") recordId: String,
        @Body body: SellTradeActionRequest,
    ): TradeRecord

    /**
     * The only DELETE here that decodes a model instead of returning Response<Unit>. It gives back
     * the TradeRecord after the sell action is cleared, so callers can replace their copy without
     * reloading.
     */
    @DELETE("trading/records/{id}/sell")
    suspend fun clearTradeSellAction(@Path("id") recordId: String): TradeRecord

    /**
     * Loads the whole accounting data set in one call. The methods below each create, update or
     * delete one kind of accounting object by string id.
     */
    @GET("accounting")
    suspend fun getAccountingData(): AccountingData

    @POST("accounting/ledgers")
    suspend fun createAccountingLedger(@Body body: CreateAccountingLedgerRequest): AccountingLedger

    @PUT("accounting/ledgers/{id}")
    suspend fun updateAccountingLedger(
        @Path("id") id: String,
        @Body body: UpdateAccountingLedgerRequest,
    ): AccountingLedger

    @DELETE("accounting/ledgers/{id}")
    suspend fun deleteAccountingLedger(@Path("id") id: String): Response<Unit>

    @POST("accounting/categories")
    suspend fun createAccountingCategory(@Body body: CreateAccountingCategoryRequest): AccountingCategory

    @PUT("accounting/categories/{id}")
    suspend fun updateAccountingCategory(
        @Path("id") id: String,
        @Body body: UpdateAccountingCategoryRequest,
    ): AccountingCategory

    @DELETE("accounting/categories/{id}")
    suspend fun deleteAccountingCategory(@Path("id") id: String): Response<Unit>

    @POST("accounting/contacts")
    suspend fun createAccountingContact(@Body body: CreateAccountingContactRequest): AccountingContact

    @PUT("accounting/contacts/{id}")
    suspend fun updateAccountingContact(
        @Path("id") id: String,
        @Body body: UpdateAccountingContactRequest,
    ): AccountingContact

    @DELETE("accounting/contacts/{id}")
    suspend fun deleteAccountingContact(@Path("id") id: String): Response<Unit>

    @POST("accounting/contact-relationships")
    suspend fun createAccountingContactRelationship(
        @Body body: CreateAccountingContactRelationshipRequest,
    ): AccountingContactRelationship

    @PUT("accounting/contact-relationships/{id}")
    suspend fun updateAccountingContactRelationship(
        @Path("id") id: String,
        @Body body: UpdateAccountingContactRelationshipRequest,
    ): AccountingContactRelationship

    @DELETE("accounting/contact-relationships/{id}")
    suspend fun deleteAccountingContactRelationship(@Path("id") id: String): Response<Unit>

    @POST("accounting/entries")
    suspend fun createAccountingEntry(@Body body: CreateAccountingEntryRequest): AccountingEntry

    @PUT("accounting/entries/{id}")
    suspend fun updateAccountingEntry(
        @Path("id") id: String,
        @Body body: UpdateAccountingEntryRequest,
    ): AccountingEntry

    @DELETE("accounting/entries/{id}")
    suspend fun deleteAccountingEntry(@Path("id") id: String): Response<Unit>

    /**
     * Bodyless POST on one entry's confirm path. The confirmed AccountingEntry is decoded and
     * returned.
     */
    @POST("accounting/entries/{id}/confirm")
    suspend fun confirmAccountingEntry(@Path("id") id: String): AccountingEntry

    /**
     * ledgerId defaults to null, and then the parameter is left out of the URL. Passing a ledger
     * id adds ?ledgerId=value.
     */
    @GET("accounting/auto-rules")
    suspend fun listAccountingAutoRules(@Query("ledgerId") ledgerId: String? = null): List<AccountingAutoRule>

    @POST("accounting/auto-rules")
    suspend fun createAccountingAutoRule(@Body body: CreateAccountingAutoRuleRequest): AccountingAutoRule

    /**
     * Auto-rule update and delete take a Long id, while every other accounting id in this
     * interface is a String. Callers must hold the numeric id returned in AccountingAutoRule.
     */
    @PUT("accounting/auto-rules/{id}")
    suspend fun updateAccountingAutoRule(
        @Path("id") id: Long,
        @Body body: UpdateAccountingAutoRuleRequest,
    ): AccountingAutoRule

    @DELETE("accounting/auto-rules/{id}")
    suspend fun deleteAccountingAutoRule(@Path("id") id: Long): Response<Unit>

    @POST("accounting/templates")
    suspend fun createAccountingTemplate(@Body body: CreateAccountingEntryTemplateRequest): AccountingEntryTemplate

    @PUT("accounting/templates/{id}")
    suspend fun updateAccountingTemplate(
        @Path("id") id: String,
        @Body body: UpdateAccountingEntryTemplateRequest,
    ): AccountingEntryTemplate

    @DELETE("accounting/templates/{id}")
    suspend fun deleteAccountingTemplate(@Path("id") id: String): Response<Unit>

    /**
     * Returns the whole check-in data set. checkin and uncheckin then add or remove single log
     * entries under checkin/logs.
     */
    @GET("checkin")
    suspend fun getCheckinData(): CheckinData

    /**
     * Creates a check-in log from the body and decodes the created CheckinLog.
     */
    @POST("checkin/logs")
    suspend fun checkin(@Body body: CreateCheckinLogRequest): CheckinLog

    /**
     * Deletes by query values rather than by a log id. itemId is always sent. checkDate defaults
     * to null and is then omitted, so a call with only itemId sends just ?itemId=value.
     */
    @DELETE("checkin/logs")
    suspend fun uncheckin(
        @Query("itemId") itemId: String,
        @Query("checkDate") checkDate: String? = null,
    ): Response<Unit>

    @POST("checkin/persons")
    suspend fun createCheckinPerson(@Body body: CreateCheckinPersonRequest): CheckinPerson

    @PUT("checkin/persons/{id}")
    suspend fun updateCheckinPerson(
        @Path("id") id: String,
        @Body body: UpdateCheckinPersonRequest,
    ): CheckinPerson

    @DELETE("checkin/persons/{id}")
    suspend fun deleteCheckinPerson(@Path("id") id: String): Response<Unit>

    @POST("checkin/items")
    suspend fun createCheckinItem(@Body body: CreateCheckinItemRequest): CheckinItem

    @PUT("checkin/items/{id}")
    suspend fun updateCheckinItem(
        @Path("id") id: String,
        @Body body: UpdateCheckinItemRequest,
    ): CheckinItem

    @DELETE("checkin/items/{id}")
    suspend fun deleteCheckinItem(@Path("id") id: String): Response<Unit>

    @POST("checkin/reward-rules")
    suspend fun createRewardRule(@Body body: CreateRewardRuleRequest): RewardRule

    @PUT("checkin/reward-rules/{id}")
    suspend fun updateRewardRule(
        @Path("id") id: String,
        @Body body: UpdateRewardRuleRequest,
    ): RewardRule

    @DELETE("checkin/reward-rules/{id}")
    suspend fun deleteRewardRule(@Path("id") id: String): Response<Unit>

    /**
     * enable and disable are bodyless POSTs on the rule's own path. Each returns the RewardRule as
     * the server holds it after the switch.
     */
    @POST("checkin/reward-rules/{id}/enable")
    suspend fun enableRewardRule(@Path("id") id: String): RewardRule

    @POST("checkin/reward-rules/{id}/disable")
    suspend fun disableRewardRule(@Path("id") id: String): RewardRule

    /**
     * use, extend and unuse act on one reward instance by id. Each decodes the updated
     * RewardInstance, and only extend sends a body.
     */
    @POST("checkin/reward-instances/{id}/use")
    suspend fun useRewardInstance(@Path("id") id: String): RewardInstance

    @POST("checkin/reward-instances/{id}/extend")
    suspend fun extendRewardInstance(
        @Path("id") id: String,
        @Body body: ExtendRewardInstanceRequest,
    ): RewardInstance

    @POST("checkin/reward-instances/{id}/unuse")
    suspend fun unuseRewardInstance(@Path("id") id: String): RewardInstance

    /**
     * Loads the change-tracking data set. listChangeTrackTemplates fetches the templates
     * separately.
     */
    @GET("change")
    suspend fun getChangeData(): ChangeData

    @GET("change/track-templates")
    suspend fun listChangeTrackTemplates(): List<ChangeTrackTemplate>

    @POST("change/tracks")
    suspend fun createChangeTrack(@Body body: CreateChangeTrackRequest): ChangeTrack

    @GET("change/tracks/{id}")
    suspend fun getChangeTrack(@Path("id") id: String): ChangeTrack

    @PUT("change/tracks/{id}")
    suspend fun updateChangeTrack(
        @Path("id") id: String,
        @Body body: UpdateChangeTrackRequest,
    ): ChangeTrack

    @DELETE("change/tracks/{id}")
    suspend fun deleteChangeTrack(@Path("id") id: String): Response<Unit>

    /**
     * Records are created under their track's path. updateChangeRecord and deleteChangeRecord
     * address a record by its own id under change/records, so they need no track id.
     */
    @POST("change/tracks/{id}/records")
    suspend fun createChangeRecord(
        @Path("id") trackId: String,
        @Body body: CreateChangeRecordRequest,
    ): ChangeRecord

    @PUT("change/records/{id}")
    suspend fun updateChangeRecord(
        @Path("id") recordId: String,
        @Body body: UpdateChangeRecordRequest,
    ): ChangeRecord

    @DELETE("change/records/{id}")
    suspend fun deleteChangeRecord(@Path("id") recordId: String): Response<Unit>

    /**
     * from and to are optional strings and are dropped when null. Paging defaults to page 1 with
     * size 20, so getChangeTrendPoints(trackId) sends ?page=1&size=20.
     */
    @GET("change/tracks/{id}/trend-points")
    suspend fun getChangeTrendPoints(
        @Path("id") trackId: String,
        @Query("from") from: String? = null,
        @Query("to") to: String? = null,
        @Query("page") page: Int = 1,
        @Query("size") size: Int = 20,
    ): ChangeTrendPointsPage

    /**
     * Same paging shape as the trend points, but the default size is 15. A call with only trackId
     * sends ?page=1&size=15.
     */
    @GET("change/tracks/{id}/records")
    suspend fun getChangeTrackRecords(
        @Path("id") trackId: String,
        @Query("page") page: Int = 1,
        @Query("size") size: Int = 15,
    ): ChangeRecordsPage

    @GET("change/tracks/{id}/shares")
    suspend fun listChangeTrackShares(@Path("id") trackId: String): List<ChangeTrackShareItem>

    /**
     * Creating a share returns CreateChangeTrackShareResponse, a different type from the
     * ChangeTrackShareItem entries that listChangeTrackShares returns.
     */
    @POST("change/tracks/{id}/shares")
    suspend fun createChangeTrackShare(
        @Path("id") trackId: String,
        @Body body: CreateChangeTrackShareRequest,
    ): CreateChangeTrackShareResponse

    /**
     * A share is addressed by three path values bound by placeholder name: id to trackId, id1 to
     * shareId and id2 to subjectId. Passing shareId and subjectId in the wrong order builds a URL
     * for a different share.
     */
    @DELETE("change/tracks/{id}/shares/{id1}/{id2}")
    suspend fun deleteChangeTrackShare(
        @Path("id") trackId: String,
        @Path("id1") shareId: String,
        @Path("id2") subjectId: String,
    ): Response<Unit>

    /**
     * Uses the same three-part address as deleteChangeTrackShare, with access appended and the new
     * access in the body. The updated ChangeTrackShareItem is decoded.
     */
    @PUT("change/tracks/{id}/shares/{id1}/{id2}/access")
    suspend fun updateChangeTrackShareAccess(
        @Path("id") trackId: String,
        @Path("id1") shareId: String,
        @Path("id2") subjectId: String,
        @Body body: UpdateChangeTrackShareAccessRequest,
    ): ChangeTrackShareItem

    @GET("todo")
    suspend fun getTodoData(): TodoData

    @POST("todo/items")
    suspend fun createTodoItem(@Body body: CreateTodoItemRequest): TodoItem

    @PUT("todo/items/{id}")
    suspend fun updateTodoItem(
        @Path("id") id: String,
        @Body body: UpdateTodoItemRequest,
    ): TodoItem

    @DELETE("todo/items/{id}")
    suspend fun deleteTodoItem(@Path("id") id: String): Response<Unit>
}
