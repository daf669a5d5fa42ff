// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk), which needs the WeChat app on the device.
// Only the classes and members that wechat/ and wxapi/ call. It reports WeChat as installed and answers a
// SendAuth request as WeChat does once the user agrees: it starts the app's WXEntryActivity with a SendAuth
// response (a fresh code and the request's state), which api.handleIntent hands to onResp.
// The code is "<openId>.<nonce>"; the stand-in backend (stubs/backend) turns it into that user.
// Set the system property "wechat.standin.openid" to sign in as another WeChat user.
package com.tencent.mm.opensdk

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import java.util.UUID

internal class StandInWXAPI(private val context: Context, private val appId: String) : IWXAPI {
    private var registered = false

    override val isWXAppInstalled: Boolean get() = true

    override fun registerApp(appId: String): Boolean {
        registered = appId == this.appId
        return registered
    }

    override fun sendReq(req: BaseReq): Boolean {
        if (!registered || req !is SendAuth.Req) return false
        val openId = System.getProperty("wechat.standin.openid") ?: "wx-user-1"
        val intent = Intent()
            .setComponent(ComponentName(context.packageName, "${context.packageName}.wxapi.WXEntryActivity"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra(EXTRA_TYPE, ConstantsAPI.COMMAND_SENDAUTH)
            .putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK)
            .putExtra(EXTRA_CODE, "$openId.${UUID.randomUUID()}")
            .putExtra(EXTRA_STATE, req.state)
        context.startActivity(intent)
        return true
    }

    override fun handleIntent(intent: Intent, handler: IWXAPIEventHandler): Boolean {
        if (intent.getIntExtra(EXTRA_TYPE, 0) != ConstantsAPI.COMMAND_SENDAUTH) return false
        handler.onResp(SendAuth.Resp().apply {
            errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM)
            code = intent.getStringExtra(EXTRA_CODE)
            state = intent.getStringExtra(EXTRA_STATE)
        })
        return true
    }

    private companion object {
        const val EXTRA_TYPE = "_wxapi_command_type"
        const val EXTRA_ERR_CODE = "_wxapi_baseresp_errcode"
        const val EXTRA_CODE = "_wxapi_sendauth_resp_token"
        const val EXTRA_STATE = "_wxapi_sendauth_resp_state"
    }
}
