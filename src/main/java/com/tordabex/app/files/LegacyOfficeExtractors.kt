/*
 * Extracts plain text from legacy binary Word, Excel and PowerPoint files with Apache POI. Each
 * function opens its own stream, parses it, and closes both through use. Any exception becomes
 * null. Word text comes back as one normalised string, spreadsheets as one string with a block per
 * sheet, and slides as a list with one entry per slide.
 */
package com.tordabex.app.files

import java.io.File
import org.apache.poi.hslf.usermodel.HSLFSlideShow
import org.apache.poi.hslf.usermodel.HSLFTextShape
import org.apache.poi.hssf.usermodel.HSSFWorkbook
import org.apache.poi.hwpf.HWPFDocument
import org.apache.poi.ss.usermodel.DataFormatter
import org.apache.poi.ss.usermodel.WorkbookFactory

/**
 * 旧版 OLE2 Office 的**纯文本**提取：`.doc`（Word 97）、`.xls`（Excel 97）、`.ppt`（PowerPoint 97），
 * 用 Apache POI。
 * 失败返回 null。
 */
internal object LegacyOfficeExtractors {

    /** `.doc`（Word 97-2003）→ 正文纯文本（`\r` 换成 `\n`，连续 3 个以上换行压成一个空行）。 */
    fun extractDoc(file: File): String? = try {
        // Carriage returns become newlines, then runs of three or more collapse to one blank line,
        // so "a\r\r\r\rb" becomes "a\n\nb".
        file.inputStream().use { HWPFDocument(it).use { d ->
            d.range.text()
                ?.replace("\r", "\n")
                ?.replace(Regex("\n{3,}"), "\n\n")
                ?.trim()
                ?.ifBlank { null }
        } }
    } catch (e: Exception) { null }

    /**
     * `.xls`（Excel 97-2003）→ 每个 sheet 拼成「【名】」标题 + 制表符分隔的单元格行；
     * HSSF 打不开时改用 POI 的 WorkbookFactory 再试一次。
     */
    fun extractXls(file: File): String? = try {
        // The fallback reopens the file because the failed HSSF attempt may already have consumed
        // part of the first stream.
        file.inputStream().use { s ->
            val wb = try { HSSFWorkbook(s) } catch (_: Exception) { file.inputStream().use { s2 -> WorkbookFactory.create(s2) } }
            wb.use { book ->
                val fmt = DataFormatter()
                val out = StringBuilder()
                for (i in 0 until book.numberOfSheets) {
                    val sheet = book.getSheetAt(i) ?: continue
                    if (out.isNotEmpty()) out.append("\n\n")
                    out.append("【").append(sheet.sheetName).append("】\n")
                    var rows = 0
                    for (row in sheet) {
                        if (row == null) continue
                        val cells = ArrayList<String>()
                        // POI reports lastCellNum as -1 for a row with no cells, so the range is
                        // empty there. Missing cells become "" so the columns keep their
                        // positions.
                        for (c in 0 until row.lastCellNum.toInt().coerceAtLeast(0)) {
                            cells += row.getCell(c)?.let { fmt.formatCellValue(it) } ?: ""
                        }
                        // Trailing blank cells are dropped, so ["a", "", " "] becomes "a" and an
                        // all-blank row is skipped.
                        while (cells.isNotEmpty() && cells.last().isBlank()) cells.removeAt(cells.lastIndex)
                        if (cells.isEmpty()) continue
                        if (rows > 0) out.append('\n')
                        out.append(cells.joinToString("\t")); rows++
                    }
                    // A sheet with no kept rows still gets its header, followed by this
                    // placeholder.
                    if (rows == 0) out.append("（空表）")
                }
                out.toString().trim().ifBlank { null }
            }
        }
    } catch (e: Exception) { null }

    /**
     * `.ppt`（PowerPoint 97-2003）→ 逐页的文本框文字。返回的下标 = 页号（0-based）。
     * 取不出或没有页 → null；取得出但有的页没文字 → 对应位置用占位串。
     */
    fun extractPpt(file: File): List<String>? = try {
        file.inputStream().use { s -> HSLFSlideShow(s).use { show ->
            val slides = show.slides
            // An empty deck gives null. Otherwise each slide's trimmed, non-empty text shapes are
            // joined with newlines.
            if (slides.isEmpty()) null
            else slides.map { slide ->
                slide.shapes.filterIsInstance<HSLFTextShape>()
                    .map { it.text?.trim() ?: "" }
                    .filter { it.isNotEmpty() }
                    .joinToString("\n")
                    .ifBlank { "（本页无文字）" }
            }
        } }
    } catch (e: Exception) { null }
}
