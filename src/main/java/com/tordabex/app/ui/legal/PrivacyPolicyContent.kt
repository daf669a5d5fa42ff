/*
 * Constants that the privacy policy summary and full text interpolate into their wording.
 */
package com.tordabex.app.ui.legal

/**
 * 隐私政策中引用的应用与运营方信息。
 */
object PrivacyPolicyContent {
    const val APP_NAME = "有数工具箱"
    const val CONTACT_EMAIL = "service@operator.example"
    const val OPERATOR = "示例运营方"
    const val BEIAN = "示例备案号"
}
