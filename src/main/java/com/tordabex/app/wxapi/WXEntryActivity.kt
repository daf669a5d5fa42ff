/*
 * Receives WeChat SDK callbacks. Each delivered intent, whether at creation or on reuse, goes to
 * the SDK, which calls onReq or onResp on this activity. Authorization responses must carry a
 * matching state and a non-blank code, and then settle the coordinator's pending login through
 * complete or fail. Each callback path then closes the activity.
 */
package com.tordabex.app.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tordabex.app.wechat.WeChatLoginCoordinator
import com.tordabex.app.wechat.WeChatSdk
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * 微信 SDK 回调入口，处理授权登录结果后立即关闭。
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so getIntent returns the latest one, not the one from
        // creation.
        setIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        val api = WeChatSdk.api(this)
        // Without an SDK handle or an intent nothing can be dispatched, so the activity closes at
        // once.
        if (api == null || intent == null) {
            finish()
            return
        }
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        // Responses of other types leave the pending login untouched.
        if (resp == null || resp.type != ConstantsAPI.COMMAND_SENDAUTH) {
            finish()
            return
        }
        when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                val authResp = resp as? SendAuth.Resp
                val code = authResp?.code
                // The state check comes first, so a response whose state differs from the current
                // request fails it even when it carries a code.
                if (!WeChatLoginCoordinator.matchesState(authResp?.state)) {
                    WeChatLoginCoordinator.fail("微信登录失败")
                } else if (!code.isNullOrBlank()) {
                    WeChatLoginCoordinator.complete(code)
                } else {
                    WeChatLoginCoordinator.fail("微信未返回授权码")
                }
            }
            // A cancel or a denial fails the login with its own message, and any other error code
            // gets the generic failure.
            BaseResp.ErrCode.ERR_USER_CANCEL -> WeChatLoginCoordinator.fail("已取消微信登录")
            BaseResp.ErrCode.ERR_AUTH_DENIED -> WeChatLoginCoordinator.fail("已拒绝微信授权")
            else -> WeChatLoginCoordinator.fail("微信登录失败")
        }
        finish()
    }
}
