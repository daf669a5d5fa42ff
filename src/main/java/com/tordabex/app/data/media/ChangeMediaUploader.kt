package com.tordabex.app.data.media

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import com.tordabex.app.data.AuthStore
import com.tordabex.app.data.ChangeRepository
import com.tordabex.app.data.model.CosStsCredentials
import com.tordabex.app.data.model.RegisterMediaResourceRequest
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.job
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okio.BufferedSink

class ChangeMediaUploader(
  private val context: android.content.Context,
  private val businessModule: String = "change",
) {
  private val repo = com.tordabex.app.data.ChangeRepository(context)

  private val http: OkHttpClient by lazy {
    OkHttpClient.Builder()
      .connectTimeout(30, TimeUnit.SECONDS)
      .writeTimeout(5, TimeUnit.MINUTES)
      .readTimeout(2, TimeUnit.MINUTES)
      .build()
  }

  // 限制并发上传
  private val uploadPermits = Semaphore(permits = MAX_CONCURRENT_UPLOADS)

  // STS 缓存：避免并发上传时每个文件都重复拉取一次临时密钥
  @Volatile private var cachedSts: com.tordabex.app.data.model.CosStsCredentials? = null
  private val stsMutex = Mutex()

  suspend fun uploadImage(uri: Uri, businessId: String): UploadedMedia {
    return uploadMedia(uri, businessId)
  }

  suspend fun uploadMedia(uri: Uri, businessId: String): UploadedMedia {
    uploadPermits.withPermit {
      val mimeType = context.contentResolver.getType(uri)?.takeIf { it.isNotBlank() }
        ?: if (isVideoUrlOrPath(uri.toString())) "video/mp4" else "image/jpeg"

      val isVideo = isVideoMime(mimeType)
      val maxDirectSize = if (isVideo) MAX_VIDEO_BYTES else MAX_IMAGE_BYTES
      val maxMb = if (isVideo) MAX_VIDEO_MB else MAX_IMAGE_MB
      val kind = if (isVideo) "" else ""

      val size = getUriSizeBytes(uri)
      if (size != null && size > maxDirectSize) throw IllegalStateException("${kind}过大：单个最大 ${maxMb}")
      if (size != null && size <= 0) throw IllegalStateException(kind)

      // 直传：STS 临时密钥 + COS(XML API)
      val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)?.takeIf { it.isNotBlank() }
        ?: if (isVideo) "" else "jpg"

      return uploadFromUri(
        uri = uri,
        ext = ext,
        mimeType = mimeType,
        contentLength = size ?: -1L,
        maxBytes = maxDirectSize,
        kind = kind,
        maxMb = maxMb,
        businessId = businessId,
      )
    }
  }

  private fun getUriSizeBytes(uri: Uri): Long? {
    return try {
      context.contentResolver.query(uri, arrayOf(android.provider.OpenableColumns.SIZE), null, null, null)
        ?.use {
          val idx = it.getColumnIndex(android.provider.OpenableColumns.SIZE)
          if (idx >= 0 && it.moveToFirst()) it.getLong(idx) else null
        }
    } catch (_: Throwable) {
      null
    }
  }

  private suspend fun obtainSts(): com.tordabex.app.data.model.CosStsCredentials {
    stsMutex.withLock {
      val nowSec = System.currentTimeMillis() / 1000L
      val cached = cachedSts
      if (cached != null && cached.expiredTime > nowSec + STS_REFRESH_SKEW_SECONDS) {
        return cached
      }
      val fresh = repo.getCosSts(businessModule)
      cachedSts = fresh
      return fresh
    }
  }

  private suspend fun uploadFromUri(
    uri: Uri,
    ext: String,
    mimeType: String,
    contentLength: Long,
    maxBytes: Long,
    kind: String,
    maxMb: Long,
    businessId: String,
  ): UploadedMedia {
    val sts = obtainSts()
    val uid = AuthStore(context).getUserId().orEmpty()
    val objectKey = "${sts.allowPrefix}$uid/${UUID.randomUUID()}.${ext.trimStart(*charArrayOf())}"

    val fileSize = withContext(Dispatchers.IO) {
      putToCosFromUri(
        sts = sts,
        objectKey = objectKey,
        uri = uri,
        mimeType = mimeType,
        contentLength = contentLength,
        maxBytes = maxBytes,
        kind = kind,
        maxMb = maxMb,
      )
    }

    val resp = repo.registerMedia(
      com.tordabex.app.data.model.RegisterMediaResourceRequest(
        tempFilename = objectKey,
        fileSize = fileSize,
        businessModule = businessModule,
        businessId = businessId,
      )
    )

    val url = listOf(resp.urlPreview, resp.url, resp.urlSmall).firstOrNull { !it.isNullOrBlank() }
    return UploadedMedia(resp.id, url)
  }

  suspend fun uploadImageToTemp(uri: Uri): String {
    uploadPermits.withPermit {
      val mimeType = context.contentResolver.getType(uri)?.takeIf { it.isNotBlank() } ?: "image/jpeg"
      if (isVideoMime(mimeType)) {
        throw IllegalStateException("头像请选择图片")
      }

      val maxDirectSize = MAX_IMAGE_BYTES
      val maxMb = MAX_IMAGE_MB
      val kind = "图片"

      val size = getUriSizeBytes(uri)
      if (size != null && size > maxDirectSize) throw IllegalStateException("${kind}过大：单个最大 ${maxMb}MB")
      if (size != null && size <= 0) throw IllegalStateException("无法读取$kind")

      val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)?.takeIf { it.isNotBlank() } ?: "jpg"

      val sts = obtainSts()
      val uid = AuthStore(context).getUserId().orEmpty()
      val objectKey = "${sts.allowPrefix}${uid}/${UUID.randomUUID()}.${ext.trimStart(*charArrayOf())}"

      withContext(Dispatchers.IO) {
        putToCosFromUri(
          sts = sts,
          objectKey = objectKey,
          uri = uri,
          mimeType = mimeType,
          contentLength = size ?: -1L,
          maxBytes = maxDirectSize,
          kind = "",
          maxMb = maxMb,
        )
      }
      return objectKey
    }
  }

  private suspend fun putToCosFromUri(
    sts: com.tordabex.app.data.model.CosStsCredentials,
    objectKey: String,
    uri: Uri,
    mimeType: String,
    contentLength: Long,
    maxBytes: Long,
    kind: String,
    maxMb: Long,
  ): Long {
    val host = "${sts.bucket}.cos.${sts.region}.myqcloud.com"
    val path = "/${objectKey.trimStart(*charArrayOf())}"
    val url = "https://$host$path"

    val authorization = CosV5Signer.sign(
      secretId = sts.tmpSecretId,
      secretKey = sts.tmpSecretKey,
      method = "put",
      uriPath = path,
      startTime = sts.startTime,
      endTime = sts.expiredTime,
    )

    val coroutineJob = currentCoroutineContext().job
    val sentBytes = AtomicLong(0)
    val body = object : RequestBody() {
      override fun contentType() = mimeType.toMediaTypeOrNull()

      override fun contentLength(): Long = if (contentLength >= 0) contentLength else -1L

      override fun writeTo(sink: BufferedSink) {
        var total = 0L
        context.contentResolver.openInputStream(uri)?.use { input ->
          val buf = ByteArray(64 * 1024)
          while (true) {
            coroutineJob.ensureActive()
            val n = input.read(buf)
            if (n < 0) break
            total += n
            if (total > maxBytes) throw IllegalStateException("${kind}过大：单个最大 ${maxMb}")
            sink.write(buf, 0, n)
          }
        } ?: throw IllegalStateException(kind)
        sentBytes.set(total)
      }
    }

    val req = Request.Builder()
      .url(url)
      .put(body)
      .header("Authorization", authorization)
      .header("x-cos-security-token", sts.sessionToken)
      .build()

    val call = http.newCall(req)
    val handle = coroutineJob.invokeOnCompletion { cause ->
      if (cause != null) call.cancel()
    }
    try {
      call.execute().use { resp ->
        if (!resp.isSuccessful) throw IllegalStateException(resp.code.toString())
      }
    } finally {
      handle.dispose()
    }

    val size = sentBytes.get()
    if (size <= 0) throw IllegalStateException(kind)
    return size
  }

  companion object {
    private const val STS_REFRESH_SKEW_SECONDS = 60L
    private const val MAX_IMAGE_MB = 20L
    private const val MAX_VIDEO_MB = 50L
    private const val MAX_IMAGE_BYTES = MAX_IMAGE_MB * 1024L * 1024L
    private const val MAX_VIDEO_BYTES = MAX_VIDEO_MB * 1024L * 1024L
    private const val MAX_CONCURRENT_UPLOADS = 2

    fun isVideoMime(mimeType: String?): Boolean {
      val mt = mimeType?.takeIf { it.isNotBlank() } ?: return false
      return mt.lowercase(Locale.US).startsWith("video/")
    }

    fun isVideoUrlOrPath(input: String?): Boolean {
      val raw = input?.takeIf { it.isNotBlank() } ?: return false
      val s = raw.substringBefore('?').lowercase(Locale.US)
      return s.endsWith("") || s.endsWith("") || s.endsWith("") || s.endsWith("") || s.endsWith("") || s.endsWith(".avi") || s.endsWith(".mkv")
    }
  }
}
