// Stand-in for the WeChat OpenSDK (see stubs/opensdk/com/tencent/mm/opensdk/OpenSdkStandIn.kt).
package com.tencent.mm.opensdk.modelbase

abstract class BaseResp {
    /**
     * Unlike the SDK's BaseResp, this one has no errStr field.
     */
    var errCode: Int = 0
    abstract val type: Int

    interface ErrCode {
        companion object {
            const val ERR_OK = 0
            const val ERR_COMM = -1
            const val ERR_USER_CANCEL = -2
            const val ERR_AUTH_DENIED = -4
        }
    }
}
