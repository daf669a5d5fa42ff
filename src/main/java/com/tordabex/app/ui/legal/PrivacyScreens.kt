/*
 * Draws the privacy consent gate shown before use and the full policy screen it can open. The gate
 * holds one remembered flag: setting it replaces the summary column with PrivacyPolicyScreen, and
 * that screen's back action clears it again. The button labels, the title and the policy strings
 * are top-level values shared by both screens and built once from PrivacyPolicyContent. Declining
 * finishes the hosting Activity, while agreeing only calls the caller's callback, so the caller
 * decides when the gate goes away.
 */
package com.tordabex.app.ui.legal

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.tordabex.app.ui.components.AppBackground
import com.tordabex.app.ui.components.HapticButton
import com.tordabex.app.ui.components.HapticIconButton
import com.tordabex.app.ui.components.HapticOutlinedButton
import com.tordabex.app.ui.components.HapticTextButton

/**
 * Top-level lambdas are created once, so every recomposition passes the same content instance to
 * the buttons.
 */
private val negativeButton: @Composable RowScope.() -> Unit = { Text("拒绝") }

private val positiveButton: @Composable RowScope.() -> Unit = { Text("同意") }

/**
 * Used both as the TopAppBar title slot and invoked directly as the heading of the consent column.
 */
private val privacyTitle: @Composable () -> Unit = {
    Text("隐私政策", fontWeight = FontWeight.SemiBold)
}

private val backIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
}

/**
 * Concatenated once when the file's values are first initialised, using the compile-time
 * constants.
 */
private val policySummary =
    "欢迎使用${PrivacyPolicyContent.APP_NAME}。我们仅为提供记账、打卡、待办、交易纪律、变化记录和资料库等功能处理必要的信息，" +
        "不会出售你的个人信息。请阅读并同意《隐私政策》后开始使用。"

/**
 * trimIndent drops the leading and trailing blank lines and removes the four-space common indent,
 * while the inner blank lines stay as paragraph breaks.
 */
private val policyText = """
    ${PrivacyPolicyContent.APP_NAME}（以下简称“本应用”）由${PrivacyPolicyContent.OPERATOR}运营。

    一、我们收集的信息：微信授权登录后获得的昵称与头像；你在各模块中主动记录的数据；你上传的图片与视频。
    二、信息的用途：仅用于向你提供与同步本应用的功能，不用于其他目的。
    三、信息的存储：数据保存在本应用的服务器与你的设备上；资料库中的文件只保存在你的设备上。
    四、你的权利：你可以在设置中修改资料、退出登录或注销账号，注销后你的数据将被删除。
    五、联系我们：${PrivacyPolicyContent.CONTACT_EMAIL}

    ${PrivacyPolicyContent.BEIAN}
""".trimIndent()

/** The privacy policy's full text, with back. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PrivacyPolicyScreen(onBack: () -> Unit) {
    // The Scaffold's inner padding is applied first so the text clears the top bar, and scrolling
    // sits inside both paddings.
    Scaffold(
        topBar = {
            TopAppBar(
                title = privacyTitle,
                navigationIcon = { HapticIconButton(onClick = onBack, content = backIcon) },
            )
        },
    ) { padding ->
        Text(
            policyText,
            modifier = Modifier.padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * Shown on first start until the user agrees. "拒绝" closes the app; "同意" calls [onAccepted],
 * which stores the consent.
 */
@Composable
fun PrivacyConsentGate(onAccepted: () -> Unit) {
    val context = LocalContext.current
    // A plain remember, so the flag resets to the summary when the activity is recreated.
    var showPolicy by remember { mutableStateOf(false) }
    AppBackground {
        // The policy screen replaces the whole column rather than overlaying it.
        if (showPolicy) {
            PrivacyPolicyScreen(onBack = { showPolicy = false })
        } else Column(
            modifier = Modifier.fillMaxSize().padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp, androidx.compose.ui.Alignment.CenterVertically),
        ) {
            privacyTitle()
            Text(policySummary, style = MaterialTheme.typography.bodyMedium)
            HapticTextButton(onClick = { showPolicy = true }) { Text("查看《隐私政策》") }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // The as? cast yields null when the context is not an Activity, and then declining
                // does nothing.
                HapticOutlinedButton(onClick = { (context as? Activity)?.finish() }, content = negativeButton)
                HapticButton(onClick = onAccepted, content = positiveButton)
            }
        }
    }
}
