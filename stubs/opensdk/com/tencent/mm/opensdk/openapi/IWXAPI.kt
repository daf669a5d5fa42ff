// Stand-in for the WeChat OpenSDK (see stubs/opensdk/com/tencent/mm/opensdk/OpenSdkStandIn.kt).
package com.tencent.mm.opensdk.openapi

import android.content.Context
import android.content.Intent
import com.tencent.mm.opensdk.StandInWXAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp

interface IWXAPI {
    val isWXAppInstalled: Boolean
    fun registerApp(appId: String): Boolean
    fun sendReq(req: BaseReq): Boolean
    fun handleIntent(intent: Intent, handler: IWXAPIEventHandler): Boolean
}

interface IWXAPIEventHandler {
    fun onReq(req: BaseReq?)
    fun onResp(resp: BaseResp?)
}

object WXAPIFactory {
    fun createWXAPI(context: Context, appId: String): IWXAPI = StandInWXAPI(context, appId)
}
