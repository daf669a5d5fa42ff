/*
 * Builds a shareable promotional poster bitmap and hands it to the Android share sheet, and also
 * derives the landing and H5 share URLs from an API base URL. A caller first turns the server's
 * module list into PosterModule entries with resolveEnabledModules, then passes them and a landing
 * URL to createPosterBitmap. That method draws in a fixed order: a hero band, one card per module,
 * and a footer carrying a ZXing QR code. sharePoster then writes the bitmap to the cache directory
 * and starts a chooser through FileProvider. All layout is in fixed pixels on a canvas 1080 wide.
 */
package com.tordabex.app.share

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import androidx.core.content.FileProvider
import com.tordabex.app.data.model.AppModuleAccess
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import java.io.File

/**
 * 分享海报绘制与系统分享。
 */
object SharePosterHelper {

    /**
     * One poster card: id selects the accent colour, glyph and short hint; name and description
     * are the visible texts.
     */
    data class PosterModule(
        val id: String,
        val name: String,
        val description: String
    )

    /**
     * Fallback (name, description) pairs keyed by module id. The name is used when the API gives
     * no non-blank name, and the description is always taken from here.
     */
    private val DEFAULT_MODULE_META = mapOf(
        "checkin" to ("" to ""),
        "accounting" to ("" to "多账本、收支流水与账户统计"),
        "trading" to ("" to ""),
        "todo" to ("" to "标题、日期与时间，按天管理未完成与已完成"),
        "change" to ("" to "重要事项，随时间看得见变化"),
        "files" to ("学习资料管理" to "导入学习文档与音视频，按类型浏览，清单同步云端")
    )

    /**
     * Fixes the card order on the poster, independent of the order the server returns modules in.
     */
    private val MODULE_ORDER = listOf("trading", "checkin", "accounting", "todo", "change", "files")

    /**
     * Opaque ARGB stripe and glyph colours per module id; ids not listed fall back to C_ACCENT in
     * drawModuleChip.
     */
    private val MODULE_ACCENT = mapOf(
        "trading" to 0xFF3B82F6.toInt(),
        "checkin" to 0xFF10B981.toInt(),
        "accounting" to 0xFF8B5CF6.toInt(),
        "todo" to 0xFFF59E0B.toInt(),
        "change" to 0xFF0EA5E9.toInt(),
        "files" to 0xFF14B8A6.toInt()
    )

    private const val APP_NAME = ""
    private const val TAGLINE = "生活里的小事，心里有数"

    /**
     * Shared ARGB palette for the page background, text and footer; C_PAPER is also used to paint
     * the hero's bottom wave so it blends into the page.
     */
    private const val C_PAPER = 0xFFF5F7FC.toInt()
    private const val C_WHITE = 0xFFFFFFFF.toInt()
    private const val C_ACCENT = 0xFF3B7DE8.toInt()
    private const val C_INK = 0xFF0F1218.toInt()
    private const val C_SLATE = 0xFF141B2D.toInt()
    private const val C_MUTED = 0xFF8B95A8.toInt()
    private const val C_SOFT = 0xFF5B6475.toInt()

    /** landing 页根地址，用于二维码扫码跳转。 */
    fun resolveLandingUrl(apiBaseUrl: String): String {
        // The leading "/api" segment and everything after it is stripped. "h/api/" trims to
        // "h/api", matches endsWith and becomes "h/"; "h/api/v1" matches the contains branch and
        // keeps "h".
        var base = apiBaseUrl.trim().trimEnd('/')
        when {
            base.endsWith("/api", ignoreCase = true) -> base = base.dropLast(4)
            // contains ignores case but substringBeforeLast does not. If only a different-case
            // "/API/" is present, the missing-delimiter value returns base unchanged.
            base.contains("/api/", ignoreCase = true) ->
                base = base.substringBeforeLast("/api", base)
        }
        base = base.trimEnd('/')
        // A blank result stays "" rather than becoming "/", so callers can test for a missing URL.
        return if (base.isBlank()) "" else "$base/"
    }

    /** 解析 H5 分享根地址：配置优先，否则回退到 landing 地址。 */
    fun resolveH5BaseUrl(apiBaseUrl: String, configuredBaseUrl: String?): String {
        // A non-blank configured value wins and is only normalised to end in one added slash; it
        // is not run through the /api stripping.
        val configured = configuredBaseUrl?.trim().orEmpty()
        if (configured.isNotEmpty()) {
            return if (configured.endsWith("/")) configured else "$configured/"
        }
        val landing = resolveLandingUrl(apiBaseUrl).trimEnd('/')
        return if (landing.isBlank()) "" else "$landing/"
    }

    /**
     * 分享落地 H5 根地址（与 [resolveH5BaseUrl] 语义一致）。
     */
    fun resolveShareH5BaseUrl(apiBaseUrl: String, configuredBaseUrl: String?): String =
        resolveH5BaseUrl(apiBaseUrl, configuredBaseUrl)

    /**
     * 拼装 H5 分享直链（分享路径作为 hash 片段拼接到 H5 根地址之后）。
     */
    fun buildChangeShareUrl(h5BaseUrl: String, sharePath: String): String {
        // Forces exactly one slash before the hash so the fragment always follows the H5 root.
        val base = h5BaseUrl.trim().let { if (it.endsWith("/")) it else "$it/" }
        // Normalises the path to begin with "/": "#/x" and "/x" both become "/x", and "x" gains a
        // slash. With base "b" the result is "b/#/x".
        val frag = sharePath.trim().let { p ->
            when {
                p.startsWith("#/") -> p.removePrefix("#")
                p.startsWith("/") -> p
                else -> "/$p"
            }
        }
        return "$base#$frag"
    }

    fun resolveEnabledModules(remote: List<AppModuleAccess>): List<PosterModule> {
        // If the API lists an id twice, associateBy keeps the last entry.
        val byId = remote.associateBy { it.id }
        val result = mutableListOf<PosterModule>()
        for (id in MODULE_ORDER) {
            // 海报不展示交易辅助。
            if (id == "trading") continue
            val fromApi = byId[id]
            // Only an explicit unavailable flag hides a module; ids the API omits entirely still
            // appear using the defaults.
            if (fromApi != null && !fromApi.available) continue
            // Ids without default metadata are skipped, so the poster never shows a module it has
            // no description for.
            val fallback = DEFAULT_MODULE_META[id] ?: continue
            result.add(
                PosterModule(
                    id = id,
                    name = fromApi?.name?.takeIf { it.isNotBlank() } ?: fallback.first,
                    description = fallback.second
                )
            )
        }
        return result
    }

    fun createPosterBitmap(landingUrl: String, modules: List<PosterModule>): Bitmap {
        // An empty module list still yields one generic card, so the grid and the height
        // calculation always have at least one row.
        val resolved = if (modules.isEmpty()) {
            listOf(PosterModule("", "", "把日常琐事收进同一个工具箱"))
        } else {
            modules
        }
        val width = 1080
        val heroHeight = 780f
        val paddingX = 64f
        val gridGap = 18f
        val cardH = 108f
        // Cards stack in one column with gaps only between them; 5 modules give 5*108 + 4*18 =
        // 612.
        val gridH = resolved.size * cardH + (resolved.size - 1).coerceAtLeast(0) * gridGap
        val footerH = 460f
        // The sum is hero + top margin + bottom margin + footer. For 5 modules 612 + 780 + 56 + 72
        // + 460 = 1980, which lies inside the range; a single card gives 1476, clamped up to 1600.
        var height = (gridH + heroHeight + 56f + 72 + footerH).toInt().coerceIn(1600, 2200)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(C_PAPER)

        val hero = heroHeight.toInt()
        drawHero(canvas, width, hero.toFloat())

        // 模块卡片单列排布
        var gridTop = heroHeight + 56f
        for (module in resolved) {
            drawModuleChip(canvas, module, paddingX, gridTop, width - paddingX, cardH)
            gridTop += cardH + gridGap
        }

        // The footer is anchored to the bottom edge of the clamped height, not placed directly
        // after the last card.
        val footerTop = height - footerH
        drawFooter(canvas, width, footerTop, footerH, landingUrl)

        return bitmap
    }

    private fun drawHero(canvas: Canvas, width: Int, heroH: Float) {
        val w = width.toFloat()
        // The diagonal gradient runs from the top-left corner to a point 35% across at the hero's
        // bottom; CLAMP extends the end colours past that line.
        val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = LinearGradient(
                0f, 0f, w * 0.35f, heroH,
                intArrayOf(0xFF1A2744.toInt(), 0xFF243B6B.toInt(), 0xFF3B7DE8.toInt()),
                floatArrayOf(0f, 0.45f, 1f),
                Shader.TileMode.CLAMP
            )
        }
        canvas.drawRect(0f, 0f, w, heroH, bgPaint)

        val glowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // A translucent radial glow centred near the top-right fades to fully transparent at a
            // radius of 420.
            shader = RadialGradient(
                w * 0.82f, heroH * 0.18f, 420f,
                intArrayOf(0x66A8C8FF, 0),
                floatArrayOf(0f, 1f),
                Shader.TileMode.CLAMP
            )
        }
        canvas.drawRect(0f, 0f, w, heroH, glowPaint)

        val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x28FFFFFF }
        // Faint dot grid on a 36px pitch, kept at least 40px inside each edge of the hero.
        var gy = 48f
        while (gy < heroH - 40f) {
            var gx = 40f
            while (gx < w - 40f) {
                canvas.drawCircle(gx, gy, 2.2f, dotPaint)
                gx += 36f
            }
            gy += 36f
        }

        val chartLeft = w * 0.52f
        val chartRight = w * 0.92f
        val chartTop = heroH * 0.42f
        val chartBottom = heroH * 0.78f
        drawChartAccent(canvas, chartLeft, chartTop, chartRight, chartBottom)

        // The wave is filled with the page colour and reaches 2px past heroH, so the hero's
        // straight lower edge is hidden behind a curve.
        val wave = Path().apply {
            moveTo(0f, heroH - 48f)
            cubicTo(w * 0.28f, heroH + 28f, w * 0.62f, heroH - 90f, w, heroH - 18f)
            lineTo(w, heroH + 2f)
            lineTo(0f, heroH + 2f)
            close()
        }
        canvas.drawPath(wave, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = C_PAPER })

        // The logo is a translucent disc, an outlined ring and a centred letter. The +10 baseline
        // offset roughly centres 28px text vertically.
        val logoCx = 88f
        val logoCy = 108f
        val logoR = 36f
        canvas.drawCircle(logoCx, logoCy, logoR, Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = 0x33FFFFFF
        })
        canvas.drawCircle(logoCx, logoCy, logoR, Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = 0x88FFFFFF.toInt()
            style = Paint.Style.STROKE
            strokeWidth = 2.5f
        })
        val logoLetter = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = C_WHITE
            textSize = 28f
            // Typeface.create may fall back, so the elvis gives a bold default when the named
            // family returns null.
            typeface = Typeface.create("sans-serif-black", Typeface.NORMAL)
                ?: Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            textAlign = Paint.Align.CENTER
        }
        canvas.drawText("", logoCx, logoCy + 10f, logoLetter)

        canvas.drawText(APP_NAME, paddingXText, 250f, Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = C_WHITE
            textSize = 92f
            typeface = Typeface.create("sans-serif-black", Typeface.NORMAL)
                ?: Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            letterSpacing = 0.04f
        })

        canvas.drawText(TAGLINE, paddingXText, 318f, Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = 0xD9E8F1FF.toInt()
            textSize = 36f
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                ?: Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
        })

        // Short rounded accent bar drawn between the tagline and the body lines.
        val divider = RectF(paddingXText, 340f, paddingXText + 156f, 348f)
        canvas.drawRoundRect(
            divider, 4f, 4f,
            Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFFFC857.toInt() }
        )

        canvas.drawText("", paddingXText, 402f, Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = 0xB8D6E4FF.toInt()
            textSize = 28f
        })
        canvas.drawText(
            "收进同一个工具箱，日常都能心里有数。",
            paddingXText,
            444f,
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = 0xB8D6E4FF.toInt()
                textSize = 28f
            }
        )
    }

    private fun drawChartAccent(canvas: Canvas, left: Float, top: Float, right: Float, bottom: Float) {
        val w = right - left
        val h = bottom - top
        // Seven (x, y) pairs given as fractions of the chart box, with y measured downward from
        // the top. Index i uses pts[2i] and pts[2i+1].
        val pts = floatArrayOf(
            0f, 0.72f,
            0.18f, 0.58f,
            0.34f, 0.66f,
            0.48f, 0.38f,
            0.64f, 0.46f,
            0.78f, 0.22f,
            1f, 0.28f
        )
        val line = Path()
        val fill = Path()
        for (i in 0 until 7) {
            val x = left + pts[i * 2] * w
            val y = top + pts[i * 2 + 1] * h
            if (i == 0) {
                line.moveTo(x, y)
                // The fill path starts at the baseline under the first point so the area under the
                // line can be closed later.
                fill.moveTo(x, bottom)
                fill.lineTo(x, y)
            } else {
                line.lineTo(x, y)
                fill.lineTo(x, y)
            }
        }
        // Dropping to the bottom-right and closing makes a polygon under the curve, which gets a
        // vertical white-to-transparent fade.
        fill.lineTo(right, bottom)
        fill.close()
        canvas.drawPath(
            fill,
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                shader = LinearGradient(
                    left, top, left, bottom,
                    intArrayOf(0x55FFFFFF.toInt(), 0x00FFFFFF),
                    null,
                    Shader.TileMode.CLAMP
                )
            }
        )
        canvas.drawPath(
            line,
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = 0xEEFFFFFF.toInt()
                style = Paint.Style.STROKE
                strokeWidth = 5f
                strokeCap = Paint.Cap.ROUND
                strokeJoin = Paint.Join.ROUND
            }
        )
        // The highlight dot sits on the last point, pts[12..13] = (1, 0.28), at the right edge of
        // the chart.
        val dotX = left + pts[12] * w
        val dotY = top + pts[13] * h
        canvas.drawCircle(dotX, dotY, 10f, Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = 0xFFFFC857.toInt()
        })
        canvas.drawCircle(dotX, dotY, 5f, Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = C_WHITE
        })
    }

    private fun drawModuleChip(
        canvas: Canvas,
        module: PosterModule,
        left: Float,
        top: Float,
        right: Float,
        height: Float
    ) {
        val accent = MODULE_ACCENT[module.id] ?: C_ACCENT
        val cardRect = RectF(left, top, right, top + height)
        // White rounded card with the full row width; the stripe below is inset 18px top and
        // bottom.
        canvas.drawRoundRect(cardRect, 28f, 28f, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = C_WHITE })

        val strip = RectF(left, top + 18f, left + 10f, top + height - 18f)
        canvas.drawRoundRect(strip, 6f, 6f, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = accent })

        val iconSize = 64f
        val iconLeft = left + 36f
        // The icon is vertically centred: (108 - 64) / 2 = 22px below the card top.
        val iconTop = top + (height - iconSize) / 2f
        val iconRect = RectF(iconLeft, iconTop, iconLeft + iconSize, iconTop + iconSize)
        canvas.drawRoundRect(
            iconRect, 18f, 18f,
            Paint(Paint.ANTI_ALIAS_FLAG).apply { color = withAlpha(accent, 0x1F) }
        )
        drawModuleGlyph(canvas, module.id, iconRect, accent)

        val textX = iconLeft + iconSize + 28f
        canvas.drawText(
            module.name,
            textX,
            top + height * 0.42f,
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = C_SLATE
                textSize = 38f
                typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                    ?: Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            }
        )
        val hint = modulePosterHint(module)
        // The hint line is drawn only when non-blank, leaving just the name in that case.
        if (hint.isNotBlank()) {
            canvas.drawText(
                hint,
                textX,
                top + height * 0.72f,
                Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    color = C_MUTED
                    textSize = 24f
                }
            )
        }
    }

    /** 海报卡片短提示。 */
    private fun modulePosterHint(module: PosterModule): String = when (module.id) {
        "trading" -> "标的 · 阈值 · 涨幅"
        "checkin" -> "习惯 · 连击 · 每日"
        "accounting" -> "账本 · 流水 · 统计"
        "todo" -> "按天管理任务"
        "change" -> "随时间看得见"
        else -> truncate(module.description, 14)
    }

    private fun drawModuleGlyph(
        canvas: Canvas,
        moduleId: String,
        bounds: RectF,
        color: Int
    ) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color
            style = Paint.Style.STROKE
            strokeWidth = 4.5f
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }
        val cx = bounds.centerX()
        val cy = bounds.centerY()
        // The glyph scale is 28% of the icon width, 17.92 for a 64px icon, and every shape is
        // offset from the centre by multiples of it.
        val s = bounds.width() * 0.28f
        when (moduleId) {
            "trading" -> {
                val path = Path().apply {
                    moveTo(cx - s, cy + s * 0.6f)
                    lineTo(cx - s * 0.3f, cy - s * 0.2f)
                    lineTo(cx + s * 0.2f, cy + s * 0.35f)
                    lineTo(cx + s, cy - s * 0.7f)
                }
                canvas.drawPath(path, paint)
                canvas.drawCircle(cx + s, cy - s * 0.7f, 3.5f, Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    this.color = color
                })
            }
            "accounting" -> {
                canvas.drawCircle(cx, cy, s * 0.95f, paint)
                canvas.drawText(
                    "",
                    cx,
                    cy + s * 0.45f,
                    Paint(Paint.ANTI_ALIAS_FLAG).apply {
                        this.color = color
                        textSize = s * 1.35f
                        typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                        textAlign = Paint.Align.CENTER
                    }
                )
            }
            "todo" -> {
                for (i in 0 until 3) {
                    // Three rows at cy - s, cy - 0.15s and cy + 0.7s, each a dot followed by a
                    // stroked line.
                    val ly = cy - s + i * s * 0.85f
                    canvas.drawCircle(cx - s * 0.75f, ly, 4f, Paint(Paint.ANTI_ALIAS_FLAG).apply {
                        this.color = color
                    })
                    canvas.drawLine(cx - s * 0.35f, ly, cx + s * 0.85f, ly, paint)
                }
            }
            "checkin" -> {
                canvas.drawRoundRect(
                    RectF(cx - s, cy - s, cx + s, cy + s),
                    6f, 6f, paint
                )
                val check = Path().apply {
                    moveTo(cx - s * 0.45f, cy + s * 0.05f)
                    lineTo(cx - s * 0.05f, cy + s * 0.45f)
                    lineTo(cx + s * 0.55f, cy - s * 0.4f)
                }
                canvas.drawPath(check, paint)
            }
            "change" -> {
                // Two overlapping circles offset diagonally by ±0.35s.
                canvas.drawCircle(cx - s * 0.35f, cy + s * 0.15f, s * 0.55f, paint)
                canvas.drawCircle(cx + s * 0.35f, cy - s * 0.15f, s * 0.55f, paint)
            }
            else -> canvas.drawCircle(cx, cy, s * 0.7f, paint)
        }
    }

    private fun drawFooter(
        canvas: Canvas,
        width: Int,
        top: Float,
        height: Float,
        landingUrl: String
    ) {
        val bottom = top + height
        val footerBg = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = LinearGradient(
                0f, top, 0f, bottom,
                intArrayOf(C_SLATE, C_INK),
                null,
                Shader.TileMode.CLAMP
            )
        }
        // The footer's top edge is a curve whose first control point lies 20px above top, so it
        // can overlap the card area just above it.
        val wave = Path().apply {
            moveTo(0f, top + 36f)
            cubicTo(width * 0.3f, top - 20f, width * 0.7f, top + 70f, width.toFloat(), top + 12f)
            lineTo(width.toFloat(), bottom)
            lineTo(0f, bottom)
            close()
        }
        canvas.drawPath(wave, footerBg)

        val qrSize = 280
        val qr = encodeQr(landingUrl, qrSize, dark = C_INK, light = C_WHITE)
        // The QR code is centred horizontally: (1080 - 280) / 2 = 400.
        val qrLeft = (width - qrSize) / 2f
        val qrTop = top + 72f
        // A white frame pads the code by 22px on each side, and a translucent outline sits 8px
        // outside the frame.
        val frameRect = RectF(qrLeft - 22f, qrTop - 22f, qrLeft + qrSize + 22f, qrTop + qrSize + 22f)
        canvas.drawRoundRect(
            frameRect, 28f, 28f,
            Paint(Paint.ANTI_ALIAS_FLAG).apply { color = C_WHITE }
        )
        canvas.drawRoundRect(
            RectF(frameRect.left - 8f, frameRect.top - 8f, frameRect.right + 8f, frameRect.bottom + 8f),
            32f, 32f,
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = 0x33FFFFFF
                style = Paint.Style.STROKE
                strokeWidth = 3f
            }
        )
        canvas.drawBitmap(qr, qrLeft, qrTop, null)
        // Recycling is done only after drawBitmap has copied the pixels into the poster, so the
        // temporary QR bitmap is not reused afterwards.
        qr.recycle()

        canvas.drawText(
            "扫码打开下载页",
            width / 2f,
            qrTop + qrSize + 72f,
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = C_WHITE
                textSize = 34f
                typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                    ?: Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                textAlign = Paint.Align.CENTER
            }
        )
    }

    private fun truncate(text: String, maxChars: Int): String {
        val t = text.trim()
        // Text at or under the limit is returned trimmed. Longer text keeps maxChars - 1
        // characters followed by the suffix literal, leaving one character's room for it.
        if (t.length <= maxChars) return t
        return t.take(maxChars - 1) + ""
    }

    fun sharePoster(context: Context, bitmap: Bitmap) {
        // Each call overwrites the same cached PNG under the cache share directory, so only the
        // latest poster is kept on disk.
        val dir = File(context.cacheDir, "share").apply { mkdirs() }
        val file = File(dir, "youshu-share-poster.png")
        file.outputStream().use { out -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) }
        // FileProvider.getUriForFile needs a provider declared with the authority
        // packageName.fileprovider whose paths cover this directory; otherwise it throws.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "image/png"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_TEXT, "有数工具箱 — $TAGLINE")
            // ClipData together with FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read
            // the content URI without broader file access.
            clipData = ClipData.newUri(context.contentResolver, "share", uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(Intent.createChooser(send, "分享有数工具箱"))
    }

    internal fun encodeQr(
        content: String,
        size: Int,
        dark: Int = C_SLATE,
        light: Int = C_WHITE
    ): Bitmap {
        // Uses UTF-8 so non-ASCII URLs encode correctly, error correction level M, and a
        // one-module quiet zone, because the white frame supplies extra margin. ZXing rejects
        // empty content with IllegalArgumentException, so a blank landing URL fails here.
        val hints = mapOf(
            EncodeHintType.CHARACTER_SET to "UTF-8",
            EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.M,
            EncodeHintType.MARGIN to 1
        )
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints)
        val pixels = IntArray(size * size)
        // Copies the BitMatrix row-major into an ARGB array, where set modules become dark and
        // clear ones light.
        for (y in 0 until size) {
            for (x in 0 until size) {
                pixels[y * size + x] = if (matrix[x, y]) dark else light
            }
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
    }

    private fun withAlpha(color: Int, alpha: Int): Int {
        // Replaces only the top byte: accent 0xFF10B981 with alpha 0x1F becomes 0x1F10B981; alpha
        // is masked to 8 bits first.
        return (color and 0x00FFFFFF) or ((alpha and 0xFF) shl 24)
    }

    /**
     * Left text margin for the hero titles, equal to paddingX in createPosterBitmap so the text
     * lines up with the cards.
     */
    private const val paddingXText = 64f
}
