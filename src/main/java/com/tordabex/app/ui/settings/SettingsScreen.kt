/*
 * Builds the settings screen as one scrolling column of cards for account, theme, home grid
 * columns, poster sharing, contact QR code, cloud storage usage, the About section and logout,
 * followed by full-screen dialogs and alerts. All state lives in remembered Compose variables. A
 * few stores and repositories created from the current Context supply it: cached profile data and
 * saved preferences are read at once, while three LaunchedEffect blocks fetch the profile, contact
 * info and storage usage when the screen first appears. Other screens learn about changes only
 * through the callbacks: theme and column changes, module editor opening, logout, and the short
 * messages passed to onSaved.
 */
package com.tordabex.app.ui.settings

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.tordabex.app.data.ApiClient
import com.tordabex.app.data.AppRepository
import com.tordabex.app.data.AuthStore
import com.tordabex.app.data.SettingsStore
import com.tordabex.app.data.apiCall
import com.tordabex.app.data.model.AppContactInfo
import com.tordabex.app.data.model.MediaUsageResponse
import com.tordabex.app.data.model.UserProfile
import com.tordabex.app.ui.components.AppFilterChip
import com.tordabex.app.ui.components.FlowChipGroup
import com.tordabex.app.ui.components.HapticButton
import com.tordabex.app.ui.components.HapticTextButton
import com.tordabex.app.ui.components.ModuleCard
import com.tordabex.app.ui.components.clickableWithHaptic
import com.tordabex.app.ui.legal.PrivacyPolicyScreen
import com.tordabex.app.ui.theme.AppColors
import com.tordabex.app.ui.theme.ThemeMode
import kotlinx.coroutines.launch

/**
 * Address of the public registration query page, opened from the two tappable lines in the About
 * card.
 */
private const val BEIAN_QUERY_URL = "https://beian.miit.gov.cn/"

/**
 * Scales a byte count by powers of 1024 and stops at the first unit where the value is below 1024,
 * so 1023 gives "1023 B", 1536 gives "1.5 KB" and 5242880 gives "5.0 MB". Anything of 1024 MB or
 * more is shown in GB with two decimals. String.format uses the default locale, so the decimal
 * separator follows the device language.
 */
private fun formatStorageSize(bytes: Long): String {
    if (bytes < 1024) return "$bytes B"
    val kb = bytes / 1024.0
    if (kb < 1024) return "%.1f KB".format(kb)
    val mb = kb / 1024.0
    if (mb < 1024) return "%.1f MB".format(mb)
    val gb = mb / 1024.0
    return "%.2f GB".format(gb)
}

/**
 * Fetches the signed-in user's profile through the shared API client; the startup effect below
 * wraps it in apiCall.
 */
private suspend fun userProfileRequest(context: Context): UserProfile = ApiClient.getApi(context).me()

/**
 * Builds a fresh repository on each call and asks it to delete the account; only the confirm
 * button of the delete dialog calls this.
 */
private suspend fun accountDeleteRequest(context: Context) = AppRepository(context).deleteAccount()

/**
 * Opens the registration query page in whatever app handles VIEW intents for it. NEW_TASK lets
 * this start from a Context that may not be an Activity. runCatching drops any failure, for
 * example when no app can open the link, so the tap just does nothing.
 */
private fun openBeianQuery(context: Context) {
    runCatching {
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(BEIAN_QUERY_URL)).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            },
        )
    }
}

/**
 * 设置页：账号、外观、应用展示、分享、联系方式、文件资源与关于等设置。
 */
@Composable
fun SettingsScreen(
    onThemeModeChange: (ThemeMode) -> Unit = {},
    onLogout: () -> Unit = {},
    onOpenHomeModuleEditor: () -> Unit = {},
    onHomeModuleColumnsChange: () -> Unit = {},
    onSaved: (String) -> Unit = {},
) {
    // Each piece of state below is remembered across recompositions but not saved across process
    // death or configuration change beyond what remember gives.
    val scrollState = rememberScrollState()
    val context = LocalContext.current
    // The stores are created once per composition and reused by the click handlers, so every
    // handler writes to the same instances.
    val settingsStore = remember { SettingsStore(context) }
    val authStore = remember { AuthStore(context) }
    // Seeds the profile from locally cached auth values so the account card has a name and avatar
    // on the first frame, before any network reply arrives.
    var profile by remember {
        mutableStateOf(
            UserProfile(
                id = authStore.getUserId().orEmpty(),
                username = authStore.getUsername().orEmpty(),
                nickname = authStore.getNickname(),
                avatarUrl = authStore.getAvatarUrl(),
            ),
        )
    }
    // Runs once when the screen enters composition. On success it writes the fresh profile back to
    // the auth store and then to local state. On any failure it keeps the cached profile with no
    // message.
    LaunchedEffect(Unit) {
        runCatching { apiCall { userProfileRequest(context) } }
            .onSuccess { p ->
                authStore.updateProfile(p)
                profile = p
            }
    }
    // Controls the profile editor dialog at the bottom of this function.
    var showProfileEditor by remember { mutableStateOf(false) }
    // Maps the stored string back to a ThemeMode; any value other than "light" or "dark",
    // including an unset one, falls back to System. The strings must match those written in the
    // chip click handler of the appearance card.
    var themeMode by remember {
        mutableStateOf(
            when (settingsStore.getThemeMode()) {
                "light" -> ThemeMode.Light
                "dark" -> ThemeMode.Dark
                else -> ThemeMode.System
            },
        )
    }
    // Read once from settings. If the stored number is outside 3 to 6, no column chip appears
    // selected until the user picks one.
    var homeModuleColumns by remember {
        mutableIntStateOf(settingsStore.getHomeModuleColumns())
    }

    val coroutineScope = rememberCoroutineScope()
    var generatingPoster by remember { mutableStateOf(false) }
    // The MutableState object is kept as well as the delegate so the same state can be handed to
    // the poster preview, while this function reads and clears it through posterBitmap. A non-null
    // value is what makes the poster dialog appear.
    val posterBitmapState = remember { mutableStateOf<Bitmap?>(null) }
    var posterBitmap by posterBitmapState
    var shareError by remember { mutableStateOf<String?>(null) }
    var contactInfo by remember { mutableStateOf<AppContactInfo?>(null) }
    // Both loading flags start true, so the first frame shows the loading text instead of an empty
    // or error state.
    var contactLoading by remember { mutableStateOf(true) }
    var contactError by remember { mutableStateOf<String?>(null) }
    var storageUsage by remember { mutableStateOf<MediaUsageResponse?>(null) }
    var storageLoading by remember { mutableStateOf(true) }
    var storageError by remember { mutableStateOf<String?>(null) }
    var showPrivacyPolicy by remember { mutableStateOf(false) }
    var showDeleteAccountConfirm by remember { mutableStateOf(false) }
    var deletingAccount by remember { mutableStateOf(false) }
    var deleteAccountError by remember { mutableStateOf<String?>(null) }

    // Loads the contact card data once. The flags are reset first so the card shows loading again
    // if this block ever re-runs. The finally block clears loading on success and on failure, and
    // the when block in the contact card then picks error or content.
    LaunchedEffect(Unit) {
        contactLoading = true
        contactError = null
        try {
            contactInfo = AppRepository(context).appContact()
        } catch (e: Exception) {
            // An exception without a message falls back to a generic "failed to load contact info"
            // text.
            contactError = e.message ?: "联系方式加载失败"
            contactInfo = null
        } finally {
            contactLoading = false
        }
    }

    // Same pattern as the contact effect, for cloud storage usage. It runs alongside the other two
    // effects, and each one builds its own repository.
    LaunchedEffect(Unit) {
        storageLoading = true
        storageError = null
        try {
            storageUsage = AppRepository(context).mediaUsage()
        } catch (e: Exception) {
            storageError = e.message ?: "占用空间加载失败"
            storageUsage = null
        } finally {
            storageLoading = false
        }
    }

    // Cards are stacked 14 dp apart inside one vertically scrolling column with 16 dp outer
    // padding. The dialogs are declared after this column, outside the scroll.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        ModuleCard {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text("账号", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                // The whole row is the tap target that opens the profile editor, not just the
                // avatar.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickableWithHaptic { showProfileEditor = true },
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // A 56 dp circular tinted frame; the avatar or fallback icon is clipped to it.
                    Box(
                        modifier = Modifier
                            .size(56.dp)
                            .clip(CircleShape)
                            .background(AppColors.accent.copy(alpha = 0.16f)),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Copied into a local so the null and blank check can smart-cast; a null
                        // or whitespace-only URL shows the person icon instead of loading an
                        // image.
                        val avatarUrl = profile.avatarUrl
                        if (!avatarUrl.isNullOrBlank()) {
                            AsyncImage(
                                model = ImageRequest.Builder(context).data(avatarUrl).crossfade(true).build(),
                                contentDescription = "头像",
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Crop,
                            )
                        } else {
                            Icon(
                                imageVector = Icons.Filled.Person,
                                contentDescription = "头像",
                                modifier = Modifier.size(28.dp),
                                tint = AppColors.accent,
                            )
                        }
                    }
                    Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        // Falls back to a "not logged in" label when displayName() yields a blank
                        // string, such as when the cache is empty and the fetch failed.
                        Text(
                            text = profile.displayName().ifBlank { "未登录" },
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.titleMedium,
                        )
                        Text("点击修改头像和昵称", color = AppColors.muted, style = MaterialTheme.typography.bodySmall)
                    }
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                        contentDescription = null,
                        tint = AppColors.muted,
                    )
                }
            }
        }
        ModuleCard {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text("外观", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                Text("切换浅色 / 深色，或跟随系统设置。", color = AppColors.muted, style = MaterialTheme.typography.bodySmall)
                FlowChipGroup {
                    // The chip order is fixed here as System, Light, Dark. Exactly one chip is
                    // selected because themeMode always holds one of these three values.
                    listOf(ThemeMode.System, ThemeMode.Light, ThemeMode.Dark).forEach { mode ->
                        val label = when (mode) {
                            ThemeMode.System -> "跟随系统"
                            ThemeMode.Light -> "浅色"
                            ThemeMode.Dark -> "深色"
                        }
                        // A tap updates local state first so the chip highlight changes at once,
                        // then saves the setting, then calls onThemeModeChange so the caller can
                        // apply the new theme.
                        AppFilterChip(
                            selected = themeMode == mode,
                            onClick = {
                                themeMode = mode
                                settingsStore.setThemeMode(
                                    when (mode) {
                                        ThemeMode.Light -> "light"
                                        ThemeMode.Dark -> "dark"
                                        ThemeMode.System -> "system"
                                    },
                                )
                                onThemeModeChange(mode)
                            },
                            label = { Text(label) },
                        )
                    }
                }
            }
        }
        // The whole card is clickable and only opens the home module editor through the caller; it
        // holds nothing but its title.
        ModuleCard(
            modifier = Modifier.fillMaxWidth().clickableWithHaptic(onClick = onOpenHomeModuleEditor),
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text("应用展示", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
            }
        }
        // A second card under the same title sets how many modules each home row shows.
        ModuleCard {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text("应用展示", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                Text("首页应用列表每行展示的数量。", color = AppColors.muted, style = MaterialTheme.typography.bodySmall)
                FlowChipGroup {
                    // Only 3, 4, 5 and 6 are offered. A tap saves the value and then calls
                    // onHomeModuleColumnsChange with no argument, so the caller must read the new
                    // count from settings itself.
                    listOf(3, 4, 5, 6).forEach { cols ->
                        AppFilterChip(
                            selected = homeModuleColumns == cols,
                            onClick = {
                                homeModuleColumns = cols
                                settingsStore.setHomeModuleColumns(cols)
                                onHomeModuleColumnsChange()
                            },
                            label = { Text("${cols} 列") },
                        )
                    }
                }
            }
        }
        ModuleCard {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text("分享应用", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                Text(
                    "生成一张带二维码的介绍海报，分享给好友扫码下载。",
                    color = AppColors.muted,
                    style = MaterialTheme.typography.bodySmall,
                )
                Text(
                    "海报包含应用简介、功能亮点，以及下载页二维码。",
                    color = AppColors.muted,
                    style = MaterialTheme.typography.labelSmall,
                )
                // The button is disabled while generatingPoster is true, so a second tap cannot
                // start another generation.
                HapticButton(
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !generatingPoster,
                    onClick = {
                        generatingPoster = true
                        shareError = null
                        coroutineScope.launch {
                            // On success the poster bitmap is stored, which opens the preview
                            // dialog below. On failure the exception message, or a generic "share
                            // failed" text, is shown under the button.
                            runCatching {
                                posterBitmap = createShareAppPosterBitmap(context, downloadUrl = SHARE_APP_DOWNLOAD_URL)
                            }.onFailure { e ->
                                shareError = e.message ?: "分享失败"
                            }
                            // Runs after both outcomes, so the button is re-enabled whether or not
                            // generation worked.
                            generatingPoster = false
                        }
                    },
                ) {
                    Text(if (generatingPoster) "生成中…" else "生成海报")
                }
                shareError?.let { msg ->
                    Text(
                        msg,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
        ModuleCard {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text("联系我们", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                // The branches are checked in order: loading first, then error, then content. The
                // error text therefore only shows once loading has finished.
                when {
                    contactLoading -> Text("加载中…", color = AppColors.muted, style = MaterialTheme.typography.bodySmall)
                    contactError != null -> Text(
                        contactError!!,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    else -> {
                        // A null contactInfo, a null URL and a whitespace-only URL all become an
                        // empty string here and lead to the "not configured" hint.
                        val qrUrl = contactInfo?.wecomQrUrl.orEmpty().trim()
                        if (qrUrl.isBlank()) {
                            Text(
                                "暂未配置企业微信二维码，请在管理后台「通用配置」中填写图片地址。",
                                color = AppColors.muted,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        } else {
                            // The contact name line appears only when the name is present and not
                            // blank; the QR code can show without it.
                            contactInfo?.wecomName?.takeIf { it.isNotBlank() }?.let { name ->
                                Text("企业微信：$name", color = AppColors.textPrimary, style = MaterialTheme.typography.bodyMedium)
                            }
                            // Image load flags are reset whenever the QR address changes.
                            var qrLoaded by remember(qrUrl) { mutableStateOf(false) }
                            // Both flags start false for each new URL. While the image is still
                            // loading, only the image slot is shown, with no caption and no
                            // button.
                            var qrLoadFailed by remember(qrUrl) { mutableStateOf(false) }
                            Surface(
                                shape = MaterialTheme.shapes.small,
                                color = AppColors.accent.copy(alpha = if (AppColors.isDark()) 0.14f else 0.08f),
                            ) {
                                Column(
                                    modifier = Modifier.fillMaxWidth().padding(12.dp),
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                    verticalArrangement = Arrangement.spacedBy(8.dp),
                                ) {
                                    // The Coil success and error callbacks drive the two flags
                                    // above; the image itself is a fixed 180 dp square.
                                    AsyncImage(
                                        model = ImageRequest.Builder(context).data(qrUrl).crossfade(true).build(),
                                        contentDescription = "企业微信二维码",
                                        modifier = Modifier.size(180.dp),
                                        onSuccess = { qrLoaded = true },
                                        onError = { qrLoadFailed = true },
                                    )
                                    // Failure is checked before success, so once an error has been
                                    // reported the caption and copy button stay hidden.
                                    if (qrLoadFailed) {
                                        Text("二维码加载失败", color = AppColors.danger, style = MaterialTheme.typography.bodySmall)
                                    } else if (qrLoaded) {
                                        Text("扫码添加企业微信", color = AppColors.muted, style = MaterialTheme.typography.bodySmall)
                                        // Copying fetches the QR bitmap again with loadQrBitmap
                                        // instead of reusing what AsyncImage displayed. A null
                                        // result skips the clipboard and reports failure through
                                        // onSaved, which also carries the success message.
                                        HapticTextButton(onClick = {
                                            coroutineScope.launch {
                                                val bitmap = loadQrBitmap(context, qrUrl)
                                                if (bitmap != null) copyQrToClipboard(context, bitmap)
                                                onSaved(if (bitmap != null) "二维码已复制" else "二维码加载失败")
                                            }
                                        }) { Text("复制二维码") }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Shows the cloud space used by uploaded files, as loaded by the storage effect above.
        ModuleCard {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text("文件资源", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                Text(
                    "记录变化等功能上传的图片等文件占用的云端空间。",
                    color = AppColors.muted,
                    style = MaterialTheme.typography.bodySmall,
                )
                when {
                    storageLoading -> Text("正在统计…", color = AppColors.muted, style = MaterialTheme.typography.bodyMedium)
                    // The elvis fallback only applies if storageError becomes null between the
                    // check and the read.
                    storageError != null -> Text(storageError ?: "加载失败", color = AppColors.danger, style = MaterialTheme.typography.bodyMedium)
                    else -> {
                        // A missing usage object counts as zero bytes, shown as "0 B". For
                        // example, 3221225472 bytes is 3072 MB, which is at least 1024 MB, so it
                        // shows "3.00 GB".
                        Text(
                            "已占用 ${formatStorageSize(storageUsage?.totalBytes ?: 0L)}",
                            color = AppColors.textPrimary,
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                        // The file count also defaults to 0 when no usage data is present.
                        Text(
                            "共 ${storageUsage?.fileCount ?: 0L} 个文件",
                            color = AppColors.muted,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
        }
        ModuleCard {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("关于", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                Text("服务名称：有数工具箱", color = AppColors.textPrimary, style = MaterialTheme.typography.bodyMedium)
                Text("开发者：示例工作室", color = AppColors.textPrimary, style = MaterialTheme.typography.bodyMedium)
                // Both this registration number line and the query line below open the same
                // external page through openBeianQuery.
                Text(
                    "粤ICP备00000000号-1",
                    color = AppColors.accent,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.clickableWithHaptic { openBeianQuery(context) },
                )
                Text(
                    "查询备案信息：beian.miit.gov.cn",
                    color = AppColors.accent,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.clickableWithHaptic { openBeianQuery(context) },
                )
                // The full-width row opens the privacy policy dialog declared after the main
                // column.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickableWithHaptic { showPrivacyPolicy = true },
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        Text("隐私政策", color = AppColors.textPrimary, style = MaterialTheme.typography.bodyMedium)
                        Text("查看我们如何收集与使用个人信息", color = AppColors.muted, style = MaterialTheme.typography.labelSmall)
                    }
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                        contentDescription = null,
                        tint = AppColors.muted,
                    )
                }
            }
        }
        // Clears stored auth data inside the composition's coroutine scope and calls onLogout only
        // after clear returns. If the screen leaves composition first, the scope is cancelled.
        ModuleCard {
            HapticButton(
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = AppColors.danger),
                onClick = {
                    coroutineScope.launch {
                        authStore.clear()
                        onLogout()
                    }
                },
            ) { Text("退出登录") }
        }
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // The delete link only opens the confirmation dialog; the request is sent from the
            // dialog's confirm button. The link is disabled and relabelled while a deletion is in
            // progress.
            Text(
                if (deletingAccount) "注销中…" else "注销账号",
                modifier = Modifier
                    .clickableWithHaptic(enabled = !deletingAccount) { showDeleteAccountConfirm = true }
                    .padding(horizontal = 12.dp, vertical = 4.dp),
                color = AppColors.muted,
                style = MaterialTheme.typography.labelSmall,
            )
            // A failed deletion's message appears here, under the link, because the confirmation
            // dialog has no error area of its own.
            deleteAccountError?.let { msg ->
                Text(msg, color = AppColors.danger, style = MaterialTheme.typography.labelSmall)
            }
        }
        // Extra bottom space so the last item is not flush with the end of the scroll area.
        Spacer(Modifier.height(12.dp))
    }

    // The dialog exists only while posterBitmap is non-null, and dismissing it sets it back to
    // null, which removes the dialog.
    posterBitmap?.let { preview ->
        Dialog(
            onDismissRequest = { posterBitmap = null },
        ) {
            Surface(shape = MaterialTheme.shapes.large, color = MaterialTheme.colorScheme.surface, tonalElevation = 4.dp) {
                // SettingsPosterPreview returns something callable that is invoked at once to emit
                // the preview content. It gets the shared state object, not just the bitmap value.
                SettingsPosterPreview(preview, posterBitmapState, context)()
            }
        }
    }

    // The editor is shown full width by turning off the platform default dialog width.
    if (showProfileEditor) {
        Dialog(
            onDismissRequest = { showProfileEditor = false },
            properties = DialogProperties(usePlatformDefaultWidth = false),
        ) {
            // On save, the local profile is replaced so the account card updates, a "profile
            // updated" message goes to onSaved, and the dialog closes. Dismissing closes it
            // without changes.
            ProfileEditScreen(
                profile = profile,
                onSaved = { updated ->
                    profile = updated
                    onSaved("资料已更新")
                    showProfileEditor = false
                },
                onDismiss = { showProfileEditor = false },
            )
        }
    }

    // The policy screen is full width and receives the close action as its only argument.
    if (showPrivacyPolicy) {
        Dialog(
            onDismissRequest = { showPrivacyPolicy = false },
            properties = DialogProperties(usePlatformDefaultWidth = false),
        ) {
            PrivacyPolicyScreen({ showPrivacyPolicy = false })
        }
    }

    // While deletingAccount is true, outside taps and back presses cannot close the dialog, and
    // both buttons are disabled, so the request cannot be orphaned or sent twice.
    if (showDeleteAccountConfirm) {
        AlertDialog(
            onDismissRequest = {
                if (!deletingAccount) showDeleteAccountConfirm = false
            },
            title = { Text("永久删除账号？") },
            text = {
                Text("删除后账号及相关数据将无法恢复。此操作不可撤销，请谨慎操作。")
            },
            confirmButton = {
                TextButton(
                    enabled = !deletingAccount,
                    onClick = {
                        deletingAccount = true
                        deleteAccountError = null
                        coroutineScope.launch {
                            // Any exception from apiCall or the repository counts as failure; the
                            // result value itself is ignored.
                            val ok = runCatching { apiCall { accountDeleteRequest(context) } }.isSuccess
                            // On success the auth data is cleared before the dialog closes and
                            // onLogout is called, the same order as the normal logout button.
                            if (ok) {
                                authStore.clear()
                                showDeleteAccountConfirm = false
                                onLogout()
                            } else {
                                // On failure the buttons are enabled again and the dialog stays
                                // open. The error text shows under the delete link in the main
                                // column.
                                deletingAccount = false
                                deleteAccountError = "注销失败，请稍后重试"
                            }
                        }
                    },
                ) { Text("确认删除") }
            },
            dismissButton = {
                TextButton(
                    enabled = !deletingAccount,
                    onClick = { showDeleteAccountConfirm = false },
                ) { Text("取消") }
            },
        )
    }
}
