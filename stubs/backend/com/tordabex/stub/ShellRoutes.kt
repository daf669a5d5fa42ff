// The app shell's calls of the stand-in backend (health, auth/*, app/*, media/*), as data/api/AssistantApi.kt
// declares them. Sign-in takes the code of the WeChat OpenSDK stand-in (stubs/opensdk): "<openId>.<nonce>".
// Media go through the object-store stand-in (CosStandIn): media/cos-sts hands out its credentials, and
// media/resources registers what was uploaded there.
package com.tordabex.stub

import com.tordabex.app.data.model.AppContactInfo
import com.tordabex.app.data.model.AppModuleAccess
import com.tordabex.app.data.model.AppVersionCheckResponse
import com.tordabex.app.data.model.AuthResponse
import com.tordabex.app.data.model.CosStsCredentials
import com.tordabex.app.data.model.HomeModuleLayoutDto
import com.tordabex.app.data.model.HomeModuleLayoutRequestDto
import com.tordabex.app.data.model.MediaResourceResponse
import com.tordabex.app.data.model.MediaUsageResponse
import com.tordabex.app.data.model.RegisterMediaResourceRequest
import com.tordabex.app.data.model.UpdateProfileRequest
import com.tordabex.app.data.model.UserProfile
import com.tordabex.app.data.model.WeChatLoginRequest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class Release(val versionName: String, val forceUpdate: Boolean, val remark: String?, val apkKey: String)

class ShellState {
    val releases = CopyOnWriteArrayList<Release>()
    @Volatile var contact = AppContactInfo()
    val unavailableModules: MutableSet<String> = ConcurrentHashMap.newKeySet()
    internal val usedCodes: MutableSet<String> = ConcurrentHashMap.newKeySet()
}

class ShellUser {
    var openId: String? = null
    var nickname: String? = null
    var avatarKey: String? = null
    var lastSeenAt: String? = null
    var layout = HomeModuleLayoutDto()
    val media = ConcurrentHashMap<String, MediaResourceResponse>()
}

val UserData.shell: ShellUser get() = store("shell") { ShellUser() }

val MODULE_IDS = listOf("trading", "checkin", "accounting", "todo", "change", "files")

/** Puts the APK in the object store and lists the release; version-check answers the newest. */
fun StubBackend.publishRelease(versionName: String, apk: ByteArray, forceUpdate: Boolean = false, remark: String? = null) {
    val key = "releases/app-$versionName.apk"
    cos.put(key, apk, "application/vnd.android.package-archive", 0)
    shell.releases += Release(versionName, forceUpdate, remark, key)
}

fun StubBackend.setContact(wecomName: String?, qrImage: ByteArray?) {
    val qrKey = qrImage?.let { "public/contact/${UUID.randomUUID()}.png".also { key -> cos.put(key, it, "image/png", 0) } }
    shell.contact = AppContactInfo(wecomName, qrKey?.let(cos::url))
}

/** Compares dotted version names part by part as numbers ("1.0.10" > "1.0.9"). */
private fun compareVersions(a: String, b: String): Int {
    val x = a.split('.').map { it.trim().toIntOrNull() ?: 0 }
    val y = b.split('.').map { it.trim().toIntOrNull() ?: 0 }
    for (i in 0 until maxOf(x.size, y.size)) {
        val c = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
        if (c != 0) return c
    }
    return 0
}

fun Routes.shellRoutes(backend: StubBackend) {
    val cos = backend.cos

    fun profile(user: UserData) = UserProfile(
        id = user.id.toString(),
        username = user.username,
        userNo = user.id,
        nickname = user.shell.nickname,
        avatarUrl = user.shell.avatarKey?.let(cos::url),
    )

    /** An object this user uploaded with the credentials of media/cos-sts. */
    fun ownObject(user: UserData, key: String?, what: String): CosStandIn.StoredObject =
        key?.let { cos[it] }?.takeIf { it.ownerId == user.id } ?: throw ApiError(400, "${what}未上传或已失效")

    get("health") { mapOf("status" to "ok", "time" to StubBackend.isoNow()) }

    post("auth/wechat") { call ->
        val code = call.body(WeChatLoginRequest::class.java).code.orEmpty()
        // The openId is read straight out of the code here, as everything before its last dot.
        // With WeChat's real sign-in the code is opaque, and the server must exchange it with
        // WeChat's API to learn the openid.
        val openId = code.substringBeforeLast('.', "")
        if (openId.isBlank() || code.substringAfterLast('.').isBlank()) throw ApiError(400, "微信授权码无效")
        if (!backend.shell.usedCodes.add(code)) throw ApiError(400, "微信授权码已使用，请重新授权")
        val user = backend.findUser { it.shell.openId == openId }
            ?: backend.createUser("wx_$openId").also { it.shell.openId = openId }
        AuthResponse(backend.issueToken(user), profile(user))
    }

    post("auth/heartbeat") { call -> call.user.shell.lastSeenAt = StubBackend.isoNow(); Unit }

    get("auth/me") { call -> profile(call.user) }

    put("auth/profile") { call ->
        val user = call.user
        val req = call.body(UpdateProfileRequest::class.java)
        if (call.has("nickname")) user.shell.nickname = req.nickname?.trim()?.takeIf { it.isNotEmpty() }
        if (req.avatarTempKey != null) {
            ownObject(user, req.avatarTempKey, "头像")
            user.shell.avatarKey = req.avatarTempKey
        }
        profile(user)
    }

    post("auth/logout") { call -> call.user; backend.revokeToken(call.token); Unit }

    post("auth/delete-account") { call -> backend.deleteUser(call.user); Unit }

    get("app/modules") { MODULE_IDS.map { AppModuleAccess(it, null, it !in backend.shell.unavailableModules) } }

    get("app/home-layout") { call -> call.user.shell.layout }

    put("app/home-layout") { call ->
        val shell = call.user.shell
        val req = call.body(HomeModuleLayoutRequestDto::class.java)
        shell.layout = HomeModuleLayoutDto(
            configured = true,
            order = if (call.has("order")) req.order.orEmpty() else shell.layout.order,
            hidden = if (call.has("hidden")) req.hidden.orEmpty() else shell.layout.hidden,
            updatedAt = StubBackend.isoNow(),
        )
        shell.layout
    }

    get("app/version-check") { call ->
        val current = call.query["currentVersion"]?.takeIf { it.isNotBlank() } ?: throw ApiError(400, "缺少 currentVersion")
        val newer = backend.shell.releases.filter { compareVersions(it.versionName, current) > 0 }
        val newest = backend.shell.releases.maxWithOrNull { a, b -> compareVersions(a.versionName, b.versionName) }
        AppVersionCheckResponse(
            needUpdate = newer.isNotEmpty(),
            forceUpdate = newer.any { it.forceUpdate },
            latestVersionName = newest?.versionName,
            remark = newest?.remark,
            downloadUrl = newest?.let { cos.url(it.apkKey) },
        )
    }

    get("app/contact") { backend.shell.contact }

    get("media/cos-sts") { call ->
        val module = call.query["businessModule"]?.takeIf { it.isNotBlank() } ?: throw ApiError(400, "缺少 businessModule")
        val c = cos.issue(call.user.id, "temp/$module/")
        CosStsCredentials(
            tmpSecretId = c.secretId,
            tmpSecretKey = c.secretKey,
            sessionToken = c.sessionToken,
            startTime = c.startTime,
            expiredTime = c.expiredTime,
            bucket = CosStandIn.BUCKET,
            region = CosStandIn.REGION,
            baseUrl = "https://${cos.host}",
            allowPrefix = c.allowPrefix,
            durationSeconds = (c.expiredTime - c.startTime).toInt(),
        )
    }

    post("media/resources") { call ->
        val user = call.user
        val req = call.body(RegisterMediaResourceRequest::class.java)
        val obj = ownObject(user, req.tempFilename, "文件")
        val url = cos.url(req.tempFilename)
        MediaResourceResponse(
            id = UUID.randomUUID().toString(),
            userId = user.id.toString(),
            bucket = CosStandIn.BUCKET,
            tempFilename = req.tempFilename,
            formalFilename = req.tempFilename,
            fileSize = obj.bytes.size.toLong(),
            status = "active",
            tempStatus = "registered",
            uploadedAt = obj.uploadedAt,
            updatedAt = StubBackend.isoNow(),
            url = url,
            urlSmall = "$url?imageMogr2/thumbnail/240x",
            urlPreview = "$url?imageMogr2/thumbnail/1080x",
        ).also { user.shell.media[it.id] = it }
    }

    get("media/resources/{id}") { call -> call.user.shell.media[call.param("id")] ?: throw ApiError(404, "资源不存在") }

    get("media/usage") { call ->
        val media = call.user.shell.media.values
        MediaUsageResponse(totalBytes = media.sumOf { it.fileSize }, fileCount = media.size.toLong())
    }
}
