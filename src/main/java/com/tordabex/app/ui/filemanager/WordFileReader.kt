/*
 * Extracts a Word document's text, throwing IllegalStateException when the extractor returns null.
 */
package com.tordabex.app.ui.filemanager

import com.tordabex.app.files.DocxTextExtractor

import java.io.File

internal object WordFileReader : (File) -> String {
    override fun invoke(file: File): String {
        return DocxTextExtractor.extract(file) ?: error("无法读取该 Word 文档")
    }
}
