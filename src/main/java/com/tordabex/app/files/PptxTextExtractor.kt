/*
 * Returns each .pptx slide's text in slide-number order. A .ppt is passed to the legacy extractor,
 * and any failure, or a file with no slides, gives null.
 */
package com.tordabex.app.files

import java.io.File
import java.util.zip.ZipFile

/** `.pptx` 逐页文字（`.ppt` 交给 [LegacyOfficeExtractors]）；下标 = 页号，失败返回 null。 */
internal object PptxTextExtractor {

    fun extract(file: File): List<String>? {
        val name = file.name.lowercase()
        return when {
            name.endsWith(".pptx") -> extractPptx(file)
            name.endsWith(".ppt") -> LegacyOfficeExtractors.extractPpt(file)
            else -> null
        }
    }

    private fun extractPptx(file: File): List<String>? =
        try {
            ZipFile(file).use { zip ->
                // slide10 在 slide2 之后
                zip.entries().asSequence().map { it.name }
                    .filter { it.startsWith("ppt/slides/slide") && it.endsWith(".xml") }
                    .sortedBy { it.removePrefix("ppt/slides/slide").removeSuffix(".xml").toIntOrNull() ?: Int.MAX_VALUE }
                    .map { path ->
                        zip.getInputStream(zip.getEntry(path)).use { DocxTextExtractor.paragraphs(it) }
                            .map { it.trim() }.filter { it.isNotEmpty() }
                            .joinToString("\n").ifBlank { "（本页无文字）" }
                    }
                    .toList().ifEmpty { null }
            }
        } catch (e: Exception) {
            null
        }
}
