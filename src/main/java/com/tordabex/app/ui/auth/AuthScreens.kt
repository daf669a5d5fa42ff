/*
 * Shows the sign-in screen and runs the login request behind its buttons. A tap launches a
 * coroutine that waits for a WeChat authorization code, exchanges it through the API for a token
 * and user, saves them with AuthStore, resets ApiClient and then calls the caller's callback. Two
 * pieces of remembered state are shared by both login paths: loadingKind marks which request is
 * running and disables the buttons, and error holds the text produced by wechatAuthErrorMessage.
 * Setup problems, such as a missing app id or a WeChat app that cannot be opened, appear as hints
 * rather than errors.
 */
package com.tordabex.app.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.tordabex.app.R
import com.tordabex.app.data.ApiClient
import com.tordabex.app.data.AuthStore
import com.tordabex.app.data.model.WeChatLoginRequest
import com.tordabex.app.ui.components.AppBackground
import com.tordabex.app.ui.components.HapticButton
import com.tordabex.app.ui.components.HapticOutlinedButton
import com.tordabex.app.ui.theme.AppColors
import com.tordabex.app.wechat.WeChatLoginCoordinator
import com.tordabex.app.wechat.WeChatSdk
import kotlinx.coroutines.launch
import retrofit2.HttpException

private val WeChatGreen = Color(0xFF07C160)

// Development login for emulators; switched off in this build.
private const val DEV_LOGIN_ENABLED = false

/**
 * Wraps the login screen in the app background and passes onAuthenticated straight through, so it
 * fires only after a session has been saved.
 */
@Composable
fun AuthFlow(onAuthenticated: () -> Unit) {
    AppBackground {
        WeChatLoginScreen(onLoggedIn = onAuthenticated)
    }
}

@Composable
fun WeChatLoginScreen(onLoggedIn: () -> Unit) {
    val context = LocalContext.current
    // remember keeps one AuthStore for the life of this composition instead of creating a new one
    // on every recomposition.
    val authStore = remember { AuthStore(context) }
    val scope = rememberCoroutineScope()
    // Holds null when idle, or "wechat" or "dev" while that request runs; busy and both button
    // labels are derived from it.
    val loadingKind = remember { mutableStateOf<String?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    // Both checks run once per composition because of remember, so they do not update if the
    // config or the WeChat installation changes while the screen is open.
    val hasAppId = remember { WeChatSdk.appId(context).isNotBlank() }
    val canOpenWeChat = remember {
        val api = WeChatSdk.api(context)
        // A null api counts the same as WeChat not being installed.
        api != null && api.isWXAppInstalled
    }
    val busy = loadingKind.value != null

    Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(horizontal = 32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // This weight(1f) spacer and the matching one below split the free height equally, which
        // centres the title block between the top edge and the button block.
        Spacer(modifier = Modifier.weight(1f))
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(R.string.app_name),
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold,
                color = AppColors.textPrimary,
            )
            Text(
                text = "生活里的小事，心里有数",
                style = MaterialTheme.typography.bodyLarge,
                color = AppColors.muted,
                textAlign = TextAlign.Center,
            )
        }
        Spacer(modifier = Modifier.weight(1f))
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A null or blank error renders nothing.
            error.value?.takeIf { it.isNotBlank() }?.let { msg ->
                Text(
                    text = msg,
                    color = AppColors.danger,
                    style = MaterialTheme.typography.bodySmall,
                    textAlign = TextAlign.Center,
                )
            }
            // The button is enabled only when no request is running and an app id is configured,
            // so a second tap cannot start an overlapping login.
            HapticButton(
                enabled = !busy && hasAppId,
                onClick = {
                    loadingKind.value = "wechat"
                    error.value = null
                    scope.launch {
                        try {
                            // await suspends until requestAuth's result completes; if it fails,
                            // the exception skips the API call and nothing is saved.
                            val code = WeChatLoginCoordinator.requestAuth(context).await()
                            val response = ApiClient.getApi(context).wechatLogin(WeChatLoginRequest(code))
                            // The session is saved first, then ApiClient is reset, then the
                            // callback runs. If wechatLogin throws, none of these steps happen.
                            authStore.saveSession(response.token, response.user)
                            ApiClient.reset(context)
                            onLoggedIn()
                        } catch (err: Exception) {
                            // Any Exception from any of the steps above is turned into display
                            // text here.
                            error.value = wechatAuthErrorMessage(err)
                        } finally {
                            // Runs on both success and failure, so the buttons are always
                            // re-enabled after a request ends.
                            loadingKind.value = null
                        }
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = WeChatGreen,
                    contentColor = Color.White,
                    disabledContainerColor = WeChatGreen.copy(alpha = 0.45f),
                    disabledContentColor = Color.White.copy(alpha = 0.8f),
                ),
            ) {
                Text(
                    if (loadingKind.value == "wechat") "正在拉起微信..." else "微信登录",
                    fontWeight = FontWeight.SemiBold,
                )
            }
            // This hint does not disable the WeChat button; only busy and hasAppId do.
            if (!canOpenWeChat) {
                Text(
                    text = "模拟器通常无法安装或拉起微信，请用下方开发登录，或改用真机。",
                    style = MaterialTheme.typography.bodySmall,
                    color = AppColors.muted,
                    textAlign = TextAlign.Center,
                )
            }
            // The constant is false, so this branch is never composed in this build. The dev flow
            // is the WeChat flow without the authorization-code step.
            if (DEV_LOGIN_ENABLED) {
                HapticOutlinedButton(
                    enabled = !busy,
                    onClick = {
                        loadingKind.value = "dev"
                        error.value = null
                        scope.launch {
                            try {
                                val response = ApiClient.getApi(context).devLogin()
                                authStore.saveSession(response.token, response.user)
                                ApiClient.reset(context)
                                onLoggedIn()
                            } catch (err: Exception) {
                                error.value = wechatAuthErrorMessage(err)
                            } finally {
                                loadingKind.value = null
                            }
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp),
                ) {
                    Text(if (loadingKind.value == "dev") "正在登录..." else "开发登录（模拟器）")
                }
            }
            // When the app id is missing, this hint appears and the WeChat button is also
            // disabled.
            if (!hasAppId) {
                Text(
                    text = "尚未填写微信 AppID，请先在 config.xml 的 wechat_app_id 中配置。",
                    style = MaterialTheme.typography.bodySmall,
                    color = AppColors.muted,
                    textAlign = TextAlign.Center,
                )
            }
        }
        Spacer(modifier = Modifier.height(40.dp))
    }
}

/**
 * Builds the message to show for a failed login. For an HTTP error with body {"message":"bad
 * code"} it returns "bad code". An HTTP 401 whose body has no quoted message gives "请求失败 (401)".
 * Any other exception returns its own message, or the fixed fallback when that message is null.
 */
private fun wechatAuthErrorMessage(exception: Exception): String {
    if (exception is HttpException) {
        val body = exception.response()?.errorBody()?.string()
        // The contains check skips the regex for bodies that cannot hold the field.
        if (!body.isNullOrBlank() && body.contains("message")) {
            // Captures the first "message" value up to the next double quote; a non-string value
            // does not match, so control falls through to the status-code text.
            val msg = Regex("\"message\"\\s*:\\s*\"([^\"]+)\"").find(body)?.groupValues?.getOrNull(1)
            if (msg != null) return msg
        }
        return "请求失败 (${exception.code()})"
    }
    return exception.message ?: "微信登录失败"
}
