/*
 * Predicate over String-to-FileKind map entries, true when the key starts with prefix.
 */
package com.tordabex.app.ui.filemanager

import com.tordabex.app.files.FileKind

internal class KeyPrefixMatcher(private val prefix: String) : (Map.Entry<String, FileKind>) -> Boolean {
    override fun invoke(it: Map.Entry<String, FileKind>) = it.key.startsWith(prefix)
}
