/*
 * Tests FileManagerStore's rules for names, paths, progress and recent views, plus the archive,
 * xlsx and docx readers, directly and without the UI. Robolectric supplies the application
 * context, and store() saves an AuthStore session first so that forCurrentUser sees a signed-in
 * user. The name helpers are called on the companion and need no store.
 */
package com.tordabex.app.files

import com.tordabex.app.data.AuthStore
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FilesRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val work = File(app.cacheDir, "rules").apply { mkdirs() }

    private fun store(): FileManagerStore {
        AuthStore(app).saveSession("token", "7", "t")
        return FileManagerStore.forCurrentUser(app)
    }

    @Test
    fun namesAreSanitizedAndMadeUnique() {
        assertEquals("notes.pdf", FileManagerStore.sanitizeFileName("notes.pdf"))
        // Slash and colon become underscores; a base made only of underscores falls back to
        // "file", keeping the extension.
        assertEquals("a_b_c.pdf", FileManagerStore.sanitizeFileName("a/b:c.pdf"))
        assertEquals("file.pdf", FileManagerStore.sanitizeFileName("___.pdf"))
        // Folder names are trimmed of spaces and outer slashes; a name made only of dots or only
        // of slashes yields null.
        assertEquals("第1章", FileManagerStore.sanitizeName(" 第1章 "))
        assertEquals("x", FileManagerStore.sanitizeName("/x/"))
        assertNull(FileManagerStore.sanitizeName(".."))
        assertNull(FileManagerStore.sanitizeName("//"))

        assertEquals("资料", FileManagerStore.uniqueSiblingName("资料", setOf("其他")))
        // The first free numbered suffix is used: 资料 and 资料(1) are taken, so the result is 资料(2).
        assertEquals("资料(2)", FileManagerStore.uniqueSiblingName("资料", setOf("资料", "资料(1)")))
        // For files the suffix goes before the extension, or at the end when there is none.
        assertEquals("a(1).pdf", FileManagerStore.uniqueFileName("a.pdf", setOf("a.pdf")))
        assertEquals("README(1)", FileManagerStore.uniqueFileName("README", setOf("README")))
    }

    @Test
    fun depthCountsPathSegments() {
        assertEquals(0, FileManagerStore.dirDepth(""))
        assertEquals(1, FileManagerStore.dirDepth("a"))
        // Both slash kinds separate segments, and the empty segments from leading or trailing
        // separators are not counted.
        assertEquals(3, FileManagerStore.dirDepth("/a/b\\c/"))
    }

    @Test
    fun pathsOutsideTheLibraryAreRefused() {
        val s = store()
        val lib = s.createEmptyLibrary("库")
        File(s.libraryRoot(lib.id), "in.txt").writeText("x")
        File(s.libraryRoot(lib.id).parentFile, "outside.txt").writeText("x")
        assertNotNull(s.resolveFile(lib.id, "in.txt"))
        // Paths that resolve outside the library root give null, and deleting one leaves the file
        // where it is.
        assertNull(s.resolveFile(lib.id, "../outside.txt"))
        assertNull(s.resolveDir(lib.id, ".."))
        s.deleteManagedEntry(lib.id, "../outside.txt")
        assertTrue(File(s.libraryRoot(lib.id).parentFile, "outside.txt").exists())
        // Two dots inside a name are not a parent reference, so such a file is listed, collected
        // and deleted like any other.
        File(s.libraryRoot(lib.id), "v1..2.txt").writeText("x")
        assertTrue(s.listEntries(lib.id, "").any { it.relativePath == "v1..2.txt" })
        assertTrue(s.collectTreeNodes(lib.id).any { it.relativePath == "v1..2.txt" })
        s.deleteManagedEntry(lib.id, "v1..2.txt")
        assertFalse(File(s.libraryRoot(lib.id), "v1..2.txt").exists())

        val evil = FilesTestFiles.zip(File(work, "evil.zip"), mapOf("ok.txt" to "1", "../../up.txt" to "2"))
        val dest = File(work, "dest")
        // Extraction fails as a whole for a zip or 7z entry that climbs out of dest, and nothing
        // lands in work.
        assertTrue(runCatching { ArchiveExtractor.extract(evil, dest) }.isFailure)
        assertFalse(File(work, "up.txt").exists())
        val evil7z = FilesTestFiles.sevenZ(File(work, "evil.7z"), mapOf("../up7.txt" to "2"))
        assertTrue(runCatching { ArchiveExtractor.extract(evil7z, File(work, "dest7")) }.isFailure)
        assertFalse(File(work, "up7.txt").exists())
    }

    @Test
    fun progressAndDurationAreKeptApartPerFile() {
        val s = store()
        // Progress and duration are stored separately for each library and path.
        s.setProgressMs("lib", "a.mp3", 1_000, 9_000)
        s.setProgressMs("lib", "b.mp3", 2_000, 8_000)
        assertEquals(1_000L, s.getProgressMs("lib", "a.mp3"))
        assertEquals(9_000L, s.getDurationMs("lib", "a.mp3"))
        assertEquals(2_000L, s.getProgressMs("lib", "b.mp3"))
    }

    @Test
    fun recentListIsNewestFirstWithoutRepeatsAndCapped() {
        val s = store()
        s.recordRecentView("lib", "a.txt", "a.txt", FileKind.TEXT)
        // The sleeps keep the three views apart in time.
        Thread.sleep(2)
        s.recordRecentView("lib", "b.txt", "b.txt", FileKind.TEXT)
        Thread.sleep(2)
        s.recordRecentView("lib", "a.txt", "a.txt", FileKind.TEXT)
        // Viewing a.txt again moves it to the front instead of adding a second entry.
        assertEquals(listOf("a.txt", "b.txt"), s.listRecentViews().map { it.relativePath })

        // Records five more than the cap; only MAX_RECENT_VIEWS remain, newest first, so the head
        // is the last one recorded.
        repeat(FileManagerStore.MAX_RECENT_VIEWS + 5) { s.recordRecentView("lib", "f$it.txt", "", FileKind.TEXT) }
        val all = s.listRecentViews()
        assertEquals(FileManagerStore.MAX_RECENT_VIEWS, all.size)
        assertEquals("f${FileManagerStore.MAX_RECENT_VIEWS + 4}.txt", all.first().name)
    }

    @Test
    fun xlsxParserReadsSheetsInOrderWithSharedInlineAndBooleanCells() {
        // Sheet names follow workbook.xml order, and sheet files are read in numeric order
        // (sheet1, sheet2, sheet10); string order would put sheet10 second and leave 二 empty.
        val xlsx = FilesTestFiles.zip(
            File(work, "t.xlsx"),
            mapOf(
                "xl/workbook.xml" to """<workbook><sheets><sheet name="一"/><sheet name="二"/><sheet name="空"/></sheets></workbook>""",
                "xl/sharedStrings.xml" to """<sst><si><t>共享</t></si><si><r><t>富</t></r><r><t>文本</t></r></si></sst>""",
                "xl/worksheets/sheet10.xml" to """<worksheet><sheetData/></worksheet>""",
                "xl/worksheets/sheet2.xml" to """<worksheet><sheetData><row><c t="inlineStr"><is><t>内联</t></is></c><c t="b"><v>0</v></c></row></sheetData></worksheet>""",
                "xl/worksheets/sheet1.xml" to """<worksheet><sheetData><row><c t="s"><v>0</v></c><c t="s"><v>1</v></c><c t="b"><v>1</v></c><c><v>3.5</v></c></row></sheetData></worksheet>""",
            ),
        )
        // Each sheet gets a 【name】 header, cells joined by tabs, a blank line before the next
        // sheet, and （空表） when it has no rows; rich runs in a shared string are joined, and
        // boolean cells read TRUE or FALSE.
        assertEquals(
            "【一】\n共享\t富文本\tTRUE\t3.5\n\n【二】\n内联\tFALSE\n\n【空】\n（空表）",
            XlsxTextExtractor.extract(xlsx),
        )
    }

    @Test
    fun docxParagraphKeepsItsTextAroundATextBox() {
        // The namespace here is only "w", so the reader is shown not to depend on the standard
        // URI.
        val xml = "<w:document xmlns:w=\"w\"><w:body><w:p><w:r><w:t>前文</w:t></w:r><w:r><w:txbxContent><w:p><w:r><w:t>框内</w:t></w:r></w:p>" +
            "</w:txbxContent></w:r><w:r><w:t>后文</w:t></w:r></w:p><w:p><w:r><w:t>下一段</w:t></w:r></w:p></w:body></w:document>"
        // A text box inside a paragraph comes out as its own paragraph first, and the outer text
        // is joined around it.
        assertEquals(listOf("框内", "前文后文", "下一段"), DocxTextExtractor.paragraphs(xml.byteInputStream()))
    }
}
