/*
 * Extracts a zip or 7z archive into a folder and returns how many files it wrote. extract picks
 * the 7z reader by extension or file header, and otherwise the zip reader, which retries with GBK
 * names when UTF-8 fails. Both readers pass every entry, directories included, through safeTarget
 * before writing. An entry that resolves outside the folder stops extraction with
 * IllegalStateException.
 */
package com.tordabex.app.files

import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.nio.charset.Charset
import java.util.zip.ZipFile
import org.apache.commons.compress.archivers.sevenz.SevenZFile

/** 解压 zip（java.util.zip）与 7z（commons-compress）；条目不得越出目标目录。 */
object ArchiveExtractor {

    /** @return 写出的文件数 */
    fun extract(archive: File, destDir: File): Int {
        destDir.mkdirs()
        return if (isSevenZ(archive)) extractSevenZ(archive, destDir) else extractZip(archive, destDir)
    }

    private fun isSevenZ(file: File): Boolean {
        if (file.name.lowercase().endsWith(".7z")) return true
        val head = ByteArray(6)
        val read = FileInputStream(file).use { it.read(head) }
        // Reached only when the name check failed: the first six bytes must equal this fixed
        // sequence. A file shorter than six bytes never matches.
        return read == 6 && head.contentEquals(byteArrayOf(0x37, 0x7A, 0xBC.toByte(), 0xAF.toByte(), 0x27, 0x1C))
    }

    private fun extractZip(archive: File, destDir: File): Int =
        try {
            // ZipFile throws IllegalArgumentException when an entry name cannot be decoded with
            // the given charset. The whole archive is then read again from the start with GBK.
            extractZip(archive, destDir, Charsets.UTF_8)
        } catch (e: IllegalArgumentException) {
            // Windows 压缩的中文文件名多为 GBK
            extractZip(archive, destDir, Charset.forName("GBK"))
        }

    private fun extractZip(archive: File, destDir: File, charset: Charset): Int {
        var count = 0
        ZipFile(archive, charset).use { zip ->
            for (entry in zip.entries()) {
                val target = safeTarget(destDir, entry.name)
                if (entry.isDirectory) {
                    target.mkdirs()
                } else {
                    zip.getInputStream(entry).use { write(it, target) }
                    // Only file entries are counted; directory entries add nothing to the result.
                    count++
                }
            }
        }
        return count
    }

    private fun extractSevenZ(archive: File, destDir: File): Int {
        var count = 0
        SevenZFile.builder().setFile(archive).get().use { sz ->
            var entry = sz.nextEntry
            while (entry != null) {
                val target = safeTarget(destDir, entry.name)
                if (entry.isDirectory) {
                    target.mkdirs()
                } else {
                    sz.getInputStream(entry).use { write(it, target) }
                    count++
                }
                entry = sz.nextEntry
            }
        }
        return count
    }

    private fun safeTarget(destDir: File, entryName: String): File {
        val target = File(destDir, entryName.replace('\\', '/')).canonicalFile
        val root = destDir.canonicalFile
        // The check uses canonical paths. For example, destDir /d/out with entry ../out2/a
        // resolves to /d/out2/a, which starts with /d/out but not with /d/out/, so it is refused.
        if (target != root && !target.path.startsWith(root.path + File.separator)) {
            error("压缩包内路径越界：$entryName")
        }
        return target
    }

    private fun write(input: InputStream, target: File) {
        target.parentFile?.mkdirs()
        target.outputStream().use { input.copyTo(it) }
    }
}
