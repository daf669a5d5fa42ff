/*
 * Flattens an .xlsx workbook, which is a zip archive, into plain text with one labelled block per
 * worksheet, and hands .xls files to LegacyOfficeExtractors. Shared strings and sheet names are
 * parsed first, and both must be ready before any sheet is rendered. Each sheet's XML is then
 * streamed through a pull parser: cells are joined by tabs and rows by newlines. Any failure
 * yields null instead of an exception.
 */
package com.tordabex.app.files

import java.io.File
import java.io.InputStreamReader
import java.util.zip.ZipFile
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

/**
 * 从 `.xlsx` 中提取单元格文本（`.xls` 交给 [LegacyOfficeExtractors]）。
 */
internal object XlsxTextExtractor {

    /**
     * The name is lowercased, so ".XLSX" matches too; any other extension returns null.
     */
    fun extract(file: File): String? {
        val name = file.name.lowercase()
        return when {
            name.endsWith(".xlsx") -> extractXlsx(file)
            name.endsWith(".xls") -> LegacyOfficeExtractors.extractXls(file)
            else -> null
        }
    }

    private fun extractXlsx(file: File): String? =
        try {
            // A corrupt archive, malformed XML or a missing stream all land in the catch below and
            // produce null.
            ZipFile(file).use { zip ->
                val shared = zip.getEntry("xl/sharedStrings.xml")?.let { e ->
                    zip.getInputStream(e).use { parseSharedStrings(it) }
                } ?: emptyList()

                val sheetPaths = zip.entries().asSequence()
                    .map { it.name }
                    .filter { it.startsWith("xl/worksheets/sheet") && it.endsWith(".xml") }
                    .sortedBy { sheetIndex(it) }
                    .toList()
                // This leaves the use block with null, so an archive with no worksheet entries
                // returns null rather than an empty string.
                if (sheetPaths.isEmpty()) return@use null

                val sheetNames = zip.getEntry("xl/workbook.xml")?.let { wb ->
                    zip.getInputStream(wb).use { parseSheetNames(it) }
                } ?: emptyList()

                val out = StringBuilder()
                sheetPaths.forEachIndexed { index, path ->
                    val sheetName = sheetNames.getOrNull(index) ?: "工作表 ${index + 1}"
                    // A blank line goes only between sheet blocks, never before the first.
                    if (out.isNotEmpty()) out.append("\n\n")
                    out.append("【").append(sheetName).append("】\n")
                    zip.getInputStream(zip.getEntry(path)).use { input ->
                        val body = parseSheet(input, shared).ifBlank { "（空表）" }
                        out.append(body)
                    }
                }
                // Null is returned when nothing printable remains after trimming.
                out.toString().trim().takeIf { it.isNotBlank() }
            }
        } catch (e: Exception) {
            null
        }

    // "xl/worksheets/sheet12.xml" -> 12; the number follows the last "sheet"
    private fun sheetIndex(path: String): Int =
        path.substringAfterLast("sheet")
            .substringBefore(".xml")
            .toIntOrNull() ?: Int.MAX_VALUE

    /**
     * Each si element yields exactly one list entry, concatenating every t inside it, which covers
     * rich-text runs. List order matches the numeric indices that cells of type s store.
     */
    private fun parseSharedStrings(input: java.io.InputStream): List<String> {
        val parser = XmlPullParserFactory.newInstance().apply { isNamespaceAware = true }
            .newPullParser()
        parser.setInput(InputStreamReader(input, Charsets.UTF_8))
        val strings = mutableListOf<String>()
        val current = StringBuilder()
        var inSi = false
        var event = parser.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            when (event) {
                XmlPullParser.START_TAG -> {
                    when (parser.name) {
                        "si" -> {
                            inSi = true
                            current.clear()
                        }
                        "t" -> if (inSi) current.append(parser.nextText())
                    }
                }
                XmlPullParser.END_TAG -> {
                    if (parser.name == "si") {
                        strings.add(current.toString())
                        inSi = false
                    }
                }
            }
            event = parser.next()
        }
        return strings
    }

    private fun parseSheetNames(input: java.io.InputStream): List<String> {
        val parser = XmlPullParserFactory.newInstance().apply { isNamespaceAware = true }
            .newPullParser()
        parser.setInput(InputStreamReader(input, Charsets.UTF_8))
        val names = mutableListOf<String>()
        var event = parser.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG && parser.name == "sheet") {
                // Sheets with a missing or blank name are skipped, so every later name shifts one
                // position earlier in the pairing above.
                parser.getAttributeValue(null, "name")?.takeIf { it.isNotBlank() }?.let { names.add(it) }
            }
            event = parser.next()
        }
        return names
    }

    /**
     * Values come from v, or from t for inline strings. Only cells inside a row are emitted;
     * trailing whitespace is trimmed at the end.
     */
    private fun parseSheet(input: java.io.InputStream, shared: List<String>): String {
        val parser = XmlPullParserFactory.newInstance().apply { isNamespaceAware = true }
            .newPullParser()
        parser.setInput(InputStreamReader(input, Charsets.UTF_8))
        val rows = StringBuilder()
        val cellValue = StringBuilder()
        var cellType: String? = null
        var inRow = false
        var rowHasCell = false
        var event = parser.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            when (event) {
                XmlPullParser.START_TAG -> {
                    when (parser.name) {
                        "row" -> { inRow = true; rowHasCell = false }
                        "c" -> {
                            cellType = parser.getAttributeValue(null, "t")
                            cellValue.clear()
                        }
                        "v", "t" -> if (inRow) cellValue.append(parser.nextText())
                    }
                }
                XmlPullParser.END_TAG -> {
                    when (parser.name) {
                        "c" -> {
                            if (inRow) {
                                // A tab goes before every cell except the first in its row.
                                if (rowHasCell) rows.append('\t')
                                rows.append(resolveCell(cellType, cellValue.toString(), shared))
                                rowHasCell = true
                            }
                            cellValue.clear()
                            cellType = null
                        }
                        "row" -> {
                            // Rows that contained no cells add no newline, so empty rows leave no
                            // blank lines.
                            if (inRow && rowHasCell) rows.append('\n')
                            inRow = false
                        }
                    }
                }
            }
            event = parser.next()
        }
        return rows.toString().trimEnd()
    }

    /**
     * For type s with raw "3", the result is shared[3]. A non-numeric or out-of-range index falls
     * back to the raw text. For type b, only "1" becomes TRUE. An empty value gives an empty
     * string unless the type is inlineStr.
     */
    private fun resolveCell(type: String?, raw: String, shared: List<String>): String =
        when {
            raw.isEmpty() && type != "inlineStr" -> ""
            type == "s" -> raw.toIntOrNull()?.let { shared.getOrNull(it) } ?: raw
            type == "b" -> if (raw == "1") "TRUE" else "FALSE"
            else -> raw
        }
}
