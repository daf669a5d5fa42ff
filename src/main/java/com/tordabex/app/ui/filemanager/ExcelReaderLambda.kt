/*
 * Extracts a spreadsheet's text with XlsxTextExtractor, and throws IllegalStateException with a
 * fixed message when the extractor returns null.
 */
package com.tordabex.app.ui.filemanager

import com.tordabex.app.files.XlsxTextExtractor
import java.io.File

internal object ExcelReaderLambda : (File) -> String {
    override fun invoke(file: File): String {
        return XlsxTextExtractor.extract(file) ?: error("无法读取该 Excel 表格")
    }
}
