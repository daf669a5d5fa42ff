/*
 * Builds test inputs on disk: zip and 7z archives from name-to-text maps, and minimal docx and
 * pptx files that hold only their main XML parts. Each builder returns the file it wrote.
 */
package com.tordabex.app.files

import android.net.Uri
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile

/** Files the tests make themselves: zip / 7z archives and Office documents built from their XML parts. */
object FilesTestFiles {
    /**
     * Entries are written in the map's iteration order with their names as given, so an entry such
     * as ../x can be produced on purpose.
     */
    fun zip(file: File, entries: Map<String, String>): File {
        ZipOutputStream(file.outputStream()).use { out ->
            entries.forEach { (name, text) ->
                out.putNextEntry(ZipEntry(name))
                out.write(text.toByteArray())
                out.closeEntry()
            }
        }
        return file
    }

    fun sevenZ(file: File, entries: Map<String, String>): File {
        SevenZOutputFile(file).use { out ->
            entries.forEach { (name, text) ->
                out.putArchiveEntry(SevenZArchiveEntry().apply { this.name = name; isDirectory = name.endsWith("/") })
                if (!name.endsWith("/")) out.write(text.toByteArray())
                out.closeArchiveEntry()
            }
        }
        return file
    }

    /**
     * Writes one w:p per paragraph into word/document.xml, the only part in the file.
     */
    fun docx(file: File, vararg paragraphs: String): File = zip(
        file,
        mapOf(
            "word/document.xml" to """<w:document xmlns:w="http://schemas.openxmlformats.org/wordprocessingml/2006/main"><w:body>""" +
                paragraphs.joinToString("") { "<w:p><w:r><w:t>$it</w:t></w:r></w:p>" } + "</w:body></w:document>",
        ),
    )

    /**
     * Slides are numbered from 1 in the order given.
     */
    fun pptx(file: File, vararg slides: String): File = zip(
        file,
        slides.mapIndexed { i, text ->
            "ppt/slides/slide${i + 1}.xml" to """<p:sld xmlns:p="http://schemas.openxmlformats.org/presentationml/2006/main" xmlns:a="http://schemas.openxmlformats.org/drawingml/2006/main"><p:cSld><p:spTree><p:sp><p:txBody><a:p><a:r><a:t>$text</a:t></a:r></a:p></p:txBody></p:sp></p:spTree></p:cSld></p:sld>"""
        }.toMap(),
    )

    fun uri(file: File): Uri = Uri.fromFile(file)
}
