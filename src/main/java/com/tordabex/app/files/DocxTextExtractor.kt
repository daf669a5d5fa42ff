/*
 * Pulls plain text out of Word files. A .docx is read here from word/document.xml, a .doc is
 * passed to the legacy extractor, and any failure gives null. paragraphs streams the XML and emits
 * one string per paragraph element; PptxTextExtractor reuses it for slide XML.
 */
package com.tordabex.app.files

import java.io.File
import java.io.InputStream
import java.io.InputStreamReader
import java.util.zip.ZipFile
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

/** 从 `.docx` 中提取正文（`.doc` 交给 [LegacyOfficeExtractors]）；失败返回 null。 */
internal object DocxTextExtractor {

    fun extract(file: File): String? {
        val name = file.name.lowercase()
        return when {
            name.endsWith(".docx") -> extractDocx(file)
            name.endsWith(".doc") -> LegacyOfficeExtractors.extractDoc(file)
            else -> null
        }
    }

    private fun extractDocx(file: File): String? =
        try {
            ZipFile(file).use { zip ->
                val entry = zip.getEntry("word/document.xml") ?: return@use null
                // Three or more newlines collapse to a single blank line, and text that is all
                // blank becomes null.
                zip.getInputStream(entry).use { paragraphs(it) }
                    .joinToString("\n").replace(Regex("\n{3,}"), "\n\n").trim().ifBlank { null }
            }
        } catch (e: Exception) {
            null
        }

    /** 每个 `<w:p>` 一行；`<w:t>` 为文字，`<w:tab>` 为制表符，`<w:br>` 为换行。 */
    internal fun paragraphs(input: InputStream): List<String> {
        // Namespace-aware parsing makes parser.name the local name, so both w:p and a slide's a:p
        // match "p".
        val parser = XmlPullParserFactory.newInstance().apply { isNamespaceAware = true }.newPullParser()
        parser.setInput(InputStreamReader(input, Charsets.UTF_8))
        val out = mutableListOf<String>()
        val current = StringBuilder()
        // Stack for nested paragraphs: an outer paragraph's text is parked when an inner one
        // starts. For example, A, then inner B, then C yields line B first and then AC.
        val enclosing = ArrayDeque<String>()
        // Tab elements inside a tabs block define tab stops, not tab characters, so they are
        // skipped.
        var inTabStops = false
        var event = parser.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            when (event) {
                XmlPullParser.START_TAG -> when (parser.name) {
                    "p" -> {
                        enclosing.addLast(current.toString())
                        current.clear()
                    }
                    "t" -> current.append(parser.nextText())
                    "tabs" -> inTabStops = true
                    "tab" -> if (!inTabStops) current.append('\t')
                    "br" -> current.append('\n')
                }
                XmlPullParser.END_TAG -> when (parser.name) {
                    "p" -> {
                        out.add(current.toString())
                        current.clear()
                        current.append(enclosing.removeLastOrNull() ?: "")
                    }
                    "tabs" -> inTabStops = false
                }
            }
            event = parser.next()
        }
        return out
    }
}
