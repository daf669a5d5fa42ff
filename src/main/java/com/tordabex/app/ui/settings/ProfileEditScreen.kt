/*
 * Shows a dialog surface that edits the user's nickname and avatar. The nickname, the picked image
 * URI, the saving flag and the error text are local Compose state. The photo picker only records a
 * URI. Nothing is uploaded until Save, which validates, uploads, calls the API, stores the result
 * and reports it. While saving, both buttons are disabled.
 */
package com.tordabex.app.ui.settings

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.tordabex.app.data.ApiClient
import com.tordabex.app.data.AuthStore
import com.tordabex.app.data.apiCall
import com.tordabex.app.data.media.ChangeMediaUploader
import com.tordabex.app.data.model.UpdateProfileRequest
import com.tordabex.app.data.model.UserProfile
import com.tordabex.app.ui.components.HapticButton
import com.tordabex.app.ui.components.HapticTextButton
import com.tordabex.app.ui.components.clickableWithHaptic
import com.tordabex.app.ui.theme.AppColors
import kotlinx.coroutines.launch

/**
 * Edits the nickname and the avatar. A new avatar is uploaded to temporary storage first; the save
 * sends its key with the nickname (PUT auth/profile) and keeps the answer in AuthStore.
 */
@Composable
fun ProfileEditScreen(
    profile: UserProfile,
    onSaved: (UserProfile) -> Unit,
    onDismiss: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Starts from the nickname, or the username when the nickname is null; a blank nickname is
    // kept as is.
    var nickname by remember { mutableStateOf(profile.nickname ?: profile.username) }
    // Null means no new image was picked; the URI stays local until save.
    var avatarUri by remember { mutableStateOf<Uri?>(null) }
    var saving by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // uri is null when the picker is dismissed, and the previous choice is kept then.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) avatarUri = uri
    }

    Surface(modifier = Modifier.fillMaxWidth().padding(16.dp), shape = MaterialTheme.shapes.large) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("编辑资料", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            Box(
                modifier = Modifier
                    .size(72.dp)
                    .clip(CircleShape)
                    .background(AppColors.accent.copy(alpha = 0.16f))
                    .clickableWithHaptic {
                        // ImageOnly limits the system picker to images.
                        picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                    }
                    .align(Alignment.CenterHorizontally),
                contentAlignment = Alignment.Center,
            ) {
                // Precedence: the newly picked URI, else a non-blank remote avatar URL, else the
                // placeholder icon below. A blank URL counts as no avatar.
                val model: Any? = avatarUri ?: profile.avatarUrl?.takeIf { it.isNotBlank() }
                if (model != null) {
                    AsyncImage(model = model, contentDescription = "头像", modifier = Modifier.size(72.dp), contentScale = ContentScale.Crop)
                } else {
                    Icon(Icons.Filled.Person, contentDescription = "头像", tint = AppColors.accent)
                }
            }
            Text("点击头像从相册选择图片", color = AppColors.muted, style = MaterialTheme.typography.bodySmall)
            OutlinedTextField(
                value = nickname,
                onValueChange = { nickname = it },
                label = { Text("昵称") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            error?.let { Text(it, color = AppColors.danger, style = MaterialTheme.typography.bodySmall) }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End)) {
                // Disabled during a save so the dialog cannot be dismissed mid-request by this
                // button.
                HapticTextButton(onClick = onDismiss, enabled = !saving) { Text("取消") }
                HapticButton(
                    enabled = !saving,
                    onClick = {
                        val name = nickname.trim()
                        if (name.isEmpty()) {
                            // The check runs on the trimmed text, so "  " is rejected and "  Ann "
                            // is saved as "Ann".
                            error = "昵称不能为空"
                            return@HapticButton
                        }
                        saving = true
                        error = null
                        scope.launch {
                            // Steps run in order: upload, then the profile update, then the local
                            // store. A failure at any step stops the rest and shows its message.
                            try {
                                // Upload happens only when a new image was picked; otherwise
                                // tempKey is null.
                                val tempKey = avatarUri?.let { ChangeMediaUploader(context).uploadImageToTemp(it) }
                                val updated = apiCall {
                                    ApiClient.getApi(context).updateProfile(UpdateProfileRequest(nickname = name, avatarTempKey = tempKey))
                                }
                                // Stored locally before onSaved, so the saved profile is in
                                // AuthStore by the time the caller reacts.
                                AuthStore(context).updateProfile(updated)
                                onSaved(updated)
                            } catch (e: Exception) {
                                // Falls back to a fixed text when the exception has no message;
                                // the form stays open with its input kept.
                                error = e.message ?: "保存失败"
                            } finally {
                                // Runs on success and failure alike, so the buttons are re-enabled
                                // after every attempt.
                                saving = false
                            }
                        }
                    },
                ) { Text(if (saving) "保存中…" else "保存") }
            }
        }
    }
}
