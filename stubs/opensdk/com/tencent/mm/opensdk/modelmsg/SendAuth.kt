// Stand-in for the WeChat OpenSDK (see stubs/opensdk/com/tencent/mm/opensdk/OpenSdkStandIn.kt).
package com.tencent.mm.opensdk.modelmsg

import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp

class SendAuth {
    class Req : BaseReq() {
        /**
         * Scope is never checked here, but the SDK rejects a request without one.
         */
        var scope: String? = null
        var state: String? = null
        override val type: Int get() = ConstantsAPI.COMMAND_SENDAUTH
    }

    class Resp : BaseResp() {
        var code: String? = null
        var state: String? = null
        override val type: Int get() = ConstantsAPI.COMMAND_SENDAUTH
    }
}
