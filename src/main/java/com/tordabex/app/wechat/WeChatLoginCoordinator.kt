/*
 * Runs one WeChat authorization request at a time. requestAuth checks the AppID, the SDK handle
 * and the installed app, then starts a fresh deferred through begin, tags the request with a
 * random state and sends it to WeChat. The callback activity checks the returned state with
 * matchesState and settles the deferred through complete or fail, which both clear the shared
 * deferred and state.
 */
package com.tordabex.app.wechat

import android.content.Context
import com.tencent.mm.opensdk.modelmsg.SendAuth
import kotlinx.coroutines.CompletableDeferred
import java.util.UUID

/**
 * 发起微信授权登录，并等待回调入口回传授权码或失败信息。
 */
object WeChatLoginCoordinator {

    /**
     * Deferred held by the caller of the current request; null when none is waiting.
     */
    @Volatile
    private var pending: CompletableDeferred<String>? = null

    /**
     * Token sent with the current request; a callback is accepted only when its state equals this
     * value.
     */
    @Volatile
    private var pendingState: String? = null

    @Synchronized
    fun begin(): CompletableDeferred<String> {
        // Cancelling the previous deferred ends any earlier caller still waiting, so only the
        // newest request can be settled.
        pending?.cancel()
        pendingState = null
        val d = CompletableDeferred<String>()
        pending = d
        return d
    }

    /**
     * Returns false when no request is pending or the callback has no state, so a stray callback
     * never matches.
     */
    fun matchesState(state: String?): Boolean {
        val expected = pendingState
        return expected != null && state != null && expected == state
    }

    fun complete(code: String) {
        // With nothing pending this only clears the fields.
        pending?.complete(code)
        pending = null
        pendingState = null
    }

    fun fail(message: String) {
        pending?.completeExceptionally(IllegalStateException(message))
        pending = null
        pendingState = null
    }

    fun requestAuth(context: Context): CompletableDeferred<String> {
        val appId = WeChatSdk.appId(context)
        if (appId.isEmpty()) {
            throw IllegalStateException("尚未配置微信 AppID")
        }
        val api = WeChatSdk.api(context)
            ?: throw IllegalStateException("微信 SDK 初始化失败")
        if (!api.isWXAppInstalled) {
            throw IllegalStateException(
                "当前环境未安装微信。模拟器无法微信登录，请用开发登录或真机。",
            )
        }
        val d = begin()
        val authState = UUID.randomUUID().toString().replace("-", "")
        // Set after begin, because begin resets it to null.
        pendingState = authState
        val req = SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            state = authState
        }
        // When sendReq returns false, the returned deferred has already failed, so awaiting it
        // throws at once.
        if (!api.sendReq(req)) {
            fail("无法拉起微信")
        }
        return d
    }
}
