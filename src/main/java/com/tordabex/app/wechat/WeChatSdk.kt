/*
 * Reads the WeChat AppID from string resources, trimmed, and builds an SDK handle registered with
 * that AppID; api returns null when the AppID is blank.
 */
package com.tordabex.app.wechat

import android.content.Context
import com.tordabex.app.R
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object WeChatSdk {
    fun appId(context: Context): String =
        context.getString(R.string.wechat_app_id).trim()

    fun api(context: Context): IWXAPI? {
        val appId = appId(context)
        if (appId.isEmpty()) return null
        return WXAPIFactory.createWXAPI(context.applicationContext, appId).apply {
            registerApp(appId)
        }
    }
}
