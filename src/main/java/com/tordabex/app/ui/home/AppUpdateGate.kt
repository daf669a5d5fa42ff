/*
 * Shows an app update dialog driven by a version check. On first composition the gate requests a
 * version check and keeps the response only when an update is needed and a download URL is
 * present. A second effect then searches on the IO dispatcher for an already downloaded APK
 * matching that version name and URL. The confirm button first checks the install-unknown-apps
 * permission, then either installs the local file or downloads with progress and installs.
 * Non-forced updates can be postponed for the session through dismissedSoft, while forced ones
 * keep the dialog open.
 */
package com.tordabex.app.ui.home

import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.tordabex.app.data.AppRepository
import com.tordabex.app.data.model.AppVersionCheckResponse
import com.tordabex.app.ui.components.HapticTextButton
import com.tordabex.app.update.AppUpdateInstaller
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun AppUpdateGate() {
    val context = LocalContext.current
    // This scope is tied to the composition, so a running download is cancelled if the gate leaves
    // composition.
    val scope = rememberCoroutineScope()
    var updateInfo by remember { mutableStateOf<AppVersionCheckResponse?>(null) }
    var localApk by remember { mutableStateOf<File?>(null) }
    var downloading by remember { mutableStateOf(false) }
    var progress by remember { mutableFloatStateOf(0f) }
    // Set when the user postpones a non-forced update for this session.
    var dismissedSoft by remember { mutableStateOf(false) }

    // With a Unit key this runs once per entry into composition, and any exception is swallowed,
    // so a failed check simply shows no dialog.
    LaunchedEffect(Unit) {
        try {
            val vc = AppRepository(context).versionCheck("1.0.58")
            // A null or blank download URL leaves updateInfo null even when needUpdate is true, so
            // the dialog never appears without something to download.
            if (vc.needUpdate && !vc.downloadUrl.isNullOrBlank()) updateInfo = vc
        } catch (_: Exception) {
        }
    }

    // A delegated state property cannot be smart-cast, so this local copy lets the lambdas below
    // use u as non-null.
    val u = updateInfo
    // Keyed on version name and URL, so a different response reruns the lookup; a null result
    // means no cached file and leads to a download.
    LaunchedEffect(u?.latestVersionName, u?.downloadUrl) {
        if (u == null || !u.needUpdate) {
            localApk = null
            return@LaunchedEffect
        }
        localApk = withContext(Dispatchers.IO) {
            AppUpdateInstaller.findLocalApk(context, u.latestVersionName, u.downloadUrl)
        }
    }

    // A forced update stays visible even after dismissedSoft has been set.
    if (u != null && u.needUpdate && (u.forceUpdate || !dismissedSoft)) {
        val hasLocal = localApk != null
        // Tapping outside postpones only a soft update, and never while a download is running.
        AlertDialog(
            onDismissRequest = {
                if (!u.forceUpdate && !downloading) dismissedSoft = true
            },
            title = {
                Text(
                    if (u.forceUpdate) "发现新版本（需升级）" else "发现新版本",
                )
            },
            text = {
                Column {
                    Text("最新版本：${u.latestVersionName ?: "-"}")
                    Spacer(Modifier.height(8.dp))
                    Text(
                        if (hasLocal) {
                            "安装包已下载，可直接安装。"
                        } else {
                            // A null or blank remark falls back to the default message.
                            u.remark?.takeIf { it.isNotBlank() } ?: "建议升级到最新版本以获得更好体验。"
                        },
                    )
                    if (downloading) {
                        Spacer(Modifier.height(12.dp))
                        // The progress value lies in 0 to 1 and toInt truncates, so 0.457 shows as
                        // 45%.
                        Text("正在下载 ${(progress * 100).toInt()}%")
                        Spacer(Modifier.height(6.dp))
                        LinearProgressIndicator(
                            progress = { progress },
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                }
            },
            confirmButton = {
                HapticTextButton(
                    enabled = !downloading,
                    onClick = {
                        val url = u.downloadUrl ?: return@HapticTextButton
                        if (!AppUpdateInstaller.canRequestPackageInstalls(context)) {
                            // The flow stops here and does not start a download, so the user must
                            // tap again after granting the permission.
                            Toast.makeText(context, "请先允许安装未知应用", Toast.LENGTH_LONG).show()
                            AppUpdateInstaller.openUnknownSourcesSettings(context)
                            return@HapticTextButton
                        }
                        if (downloading) return@HapticTextButton
                        localApk?.let { file ->
                            try {
                                // An existing file is installed without a new download, and a soft
                                // update then hides the dialog.
                                AppUpdateInstaller.installApk(context, file)
                                if (!u.forceUpdate) dismissedSoft = true
                            } catch (e: Exception) {
                                Toast.makeText(context, e.message ?: "安装失败", Toast.LENGTH_LONG).show()
                            }
                            return@HapticTextButton
                        }
                        downloading = true
                        progress = 0f
                        scope.launch {
                            try {
                                // The callback writes progress state, which recomposes the
                                // percentage text and the bar.
                                val apk = AppUpdateInstaller.downloadApk(
                                    context,
                                    url,
                                    u.latestVersionName,
                                ) { p -> progress = p }
                                // Storing the file first means that if installation then fails,
                                // the next tap installs it directly without downloading again.
                                localApk = apk
                                AppUpdateInstaller.installApk(context, apk)
                                if (!u.forceUpdate) dismissedSoft = true
                            } catch (e: Exception) {
                                Toast.makeText(context, e.message ?: "下载或安装失败", Toast.LENGTH_LONG).show()
                            } finally {
                                // The finally block re-enables the button and the postpone
                                // options, whether or not the download succeeded.
                                downloading = false
                            }
                        }
                    },
                ) {
                    Text(
                        when {
                            // The downloading label takes priority over the local-file label.
                            downloading -> "下载中…"
                            hasLocal -> "立即安装"
                            else -> "立即下载"
                        },
                    )
                }
            },
            dismissButton = {
                if (!u.forceUpdate && !downloading) {
                    // A postpone button appears only for a soft update and is hidden while
                    // downloading.
                    TextButton(onClick = { dismissedSoft = true }) { Text("稍后") }
                }
            },
        )
    }
}
