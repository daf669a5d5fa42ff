// Stand-in for the WeChat OpenSDK (see stubs/opensdk/com/tencent/mm/opensdk/OpenSdkStandIn.kt).
package com.tencent.mm.opensdk.modelbase

abstract class BaseReq {
    abstract val type: Int
}
