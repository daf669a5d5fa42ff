// Stand-in for the WeChat OpenSDK (see stubs/opensdk/com/tencent/mm/opensdk/OpenSdkStandIn.kt).
package com.tencent.mm.opensdk.constants

object ConstantsAPI {
    const val COMMAND_SENDAUTH = 1
}
