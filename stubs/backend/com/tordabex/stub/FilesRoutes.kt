// Stand-in for the backend's file-catalog calls (data/FileCatalogRepository.kt): per user, libraries keyed by
// id and a tree of nodes per library keyed by relativePath. Only the catalogue lives here; the bytes stay on
// the device.
package com.tordabex.stub

import com.tordabex.app.data.model.BatchFileNodesRequest
import com.tordabex.app.data.model.CreateFileLibraryRequest
import com.tordabex.app.data.model.CreateFileNodeRequest
import com.tordabex.app.data.model.FileLibraryDto
import com.tordabex.app.data.model.FileNodeDto
import com.tordabex.app.data.model.UpdateFileLibraryRequest
import java.time.Instant
import java.util.UUID

class FilesData {
    val libraries = LinkedHashMap<String, FileLibraryDto>()
    val nodes = HashMap<String, LinkedHashMap<String, FileNodeDto>>()
}

private val NODE_KINDS = setOf("FOLDER", "VIDEO", "PDF", "WORD", "EXCEL", "PPT", "TEXT", "IMAGE", "AUDIO", "OTHER")

private fun now() = Instant.now().toString()

private fun parentOf(path: String) = path.substringBeforeLast('/', "")

private fun FilesData.library(id: String): FileLibraryDto = libraries[id] ?: throw ApiError(404, "资料库不存在")

private fun FilesData.recount(id: String) {
    val lib = library(id)
    val count = nodes[id].orEmpty().values.count { !it.directory }
    libraries[id] = lib.copy(fileCount = count, updatedAt = now())
}

private fun FilesData.putNode(libraryId: String, name: String, path: String, directory: Boolean, size: Long, kind: String): FileNodeDto {
    val tree = nodes.getOrPut(libraryId) { LinkedHashMap() }
    val parentPath = parentOf(path)
    val parentId = if (parentPath.isEmpty()) null else tree[parentPath]?.id ?: throw ApiError(400, "上级目录不存在: $parentPath")
    val old = tree[path]
    val t = now()
    val node = FileNodeDto(
        id = old?.id ?: UUID.randomUUID().toString(),
        libraryId = libraryId,
        parentId = parentId,
        name = name,
        relativePath = path,
        directory = directory,
        sizeBytes = if (directory) 0L else size,
        kind = if (directory) "FOLDER" else kind.uppercase().takeIf { it in NODE_KINDS } ?: "OTHER",
        createdAt = old?.createdAt ?: t,
        updatedAt = t,
    )
    tree[path] = node
    return node
}

private fun cleanPath(raw: String?): String {
    val path = raw.orEmpty().replace('\\', '/').trim('/')
    if (path.split('/').any { it == ".." }) throw ApiError(400, "路径无效")
    return path
}

fun Routes.filesRoutes(backend: StubBackend) {
    fun data(call: Call) = call.user.store("files") { FilesData() }

    get("file-catalog/libraries") { call ->
        val d = data(call)
        synchronized(d) { d.libraries.values.toList() }
    }

    post("file-catalog/libraries") { call ->
        val req = call.body(CreateFileLibraryRequest::class.java)
        if (req.name.isNullOrBlank()) throw ApiError(400, "名称不能为空")
        val id = req.id?.takeIf { it.isNotBlank() } ?: UUID.randomUUID().toString()
        if (id.length > 36) throw ApiError(400, "id 过长")
        val d = data(call)
        synchronized(d) {
            if (id in d.libraries) throw ApiError(409, "资料库已存在")
            val t = now()
            FileLibraryDto(id, req.name, req.sourceFileName, req.fileCount ?: 0, t, t).also {
                d.libraries[id] = it
                d.nodes[id] = LinkedHashMap()
            }
        }
    }

    patch("file-catalog/libraries/{id}") { call ->
        val req = call.body(UpdateFileLibraryRequest::class.java)
        val d = data(call)
        synchronized(d) {
            val lib = d.library(call.param("id"))
            lib.copy(
                name = req.name?.takeIf { call.has("name") } ?: lib.name,
                sourceFileName = if (call.has("sourceFileName")) req.sourceFileName else lib.sourceFileName,
                fileCount = req.fileCount?.takeIf { call.has("fileCount") } ?: lib.fileCount,
                updatedAt = now(),
            ).also { d.libraries[lib.id] = it }
        }
    }

    delete("file-catalog/libraries/{id}") { call ->
        val d = data(call)
        synchronized(d) {
            val lib = d.library(call.param("id"))
            d.libraries.remove(lib.id)
            d.nodes.remove(lib.id)
        }
        Unit
    }

    get("file-catalog/libraries/{id}/nodes") { call ->
        val d = data(call)
        synchronized(d) {
            val lib = d.library(call.param("id"))
            val parent = cleanPath(call.query["parentPath"])
            val kinds = call.query["kinds"].orEmpty().split(',').map { it.trim().uppercase() }.filter { it.isNotEmpty() }.toSet()
            val all = d.nodes[lib.id].orEmpty().values
            if (kinds.isEmpty()) {
                all.filter { parentOf(it.relativePath) == parent }
            } else {
                all.filter { !it.directory && it.kind in kinds && (parent.isEmpty() || it.relativePath.startsWith("$parent/")) }
            }
        }
    }

    post("file-catalog/libraries/{id}/nodes") { call ->
        val req = call.body(CreateFileNodeRequest::class.java)
        val d = data(call)
        synchronized(d) {
            val lib = d.library(call.param("id"))
            val name = req.name?.trim().orEmpty()
            if (name.isEmpty() || '/' in name || name == "." || name == "..") throw ApiError(400, "名称无效")
            val parent = cleanPath(req.parentPath)
            val path = if (parent.isEmpty()) name else "$parent/$name"
            if (d.nodes[lib.id]?.containsKey(path) == true) throw ApiError(409, "已存在同名目录或文件")
            d.putNode(lib.id, name, path, true, 0L, "FOLDER").also { d.recount(lib.id) }
        }
    }

    post("file-catalog/libraries/{id}/nodes/batch") { call ->
        val req = call.body(BatchFileNodesRequest::class.java)
        val d = data(call)
        synchronized(d) {
            val lib = d.library(call.param("id"))
            req.nodes.orEmpty().map { item ->
                val path = cleanPath(item.relativePath)
                if (path.isEmpty()) throw ApiError(400, "路径无效")
                d.putNode(lib.id, item.name?.takeIf { it.isNotBlank() } ?: path.substringAfterLast('/'), path, item.directory, item.sizeBytes, item.kind ?: "OTHER")
            }.also { d.recount(lib.id) }
        }
    }

    delete("file-catalog/libraries/{id}/nodes") { call ->
        val d = data(call)
        synchronized(d) {
            val lib = d.library(call.param("id"))
            val path = cleanPath(call.query["relativePath"])
            if (path.isNotEmpty()) {
                d.nodes[lib.id]?.keys?.removeIf { it == path || it.startsWith("$path/") }
                d.recount(lib.id)
            }
        }
        Unit
    }
}
