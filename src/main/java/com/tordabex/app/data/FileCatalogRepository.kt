/*
 * Exposes the assistant API's file library and file node endpoints as suspend functions, each
 * running its call inside apiCall. The api property is looked up through ApiClient each time it is
 * read, so the repository keeps no client of its own.
 */
package com.tordabex.app.data

import android.content.Context

import com.tordabex.app.data.api.AssistantApi
import com.tordabex.app.data.model.BatchFileNodeItem
import com.tordabex.app.data.model.BatchFileNodesRequest
import com.tordabex.app.data.model.CreateFileLibraryRequest
import com.tordabex.app.data.model.CreateFileNodeRequest
import com.tordabex.app.data.model.FileLibraryDto
import com.tordabex.app.data.model.FileNodeDto
import com.tordabex.app.data.model.UpdateFileLibraryRequest

import retrofit2.HttpException

class FileCatalogRepository(
    private val context: Context,
) {
    /**
     * A getter rather than a stored field, so ApiClient.getApi runs on every read and gets the
     * application context, not whatever context was passed in.
     */
    private val api: AssistantApi
        get() = ApiClient.getApi(context.applicationContext)

    suspend fun listLibraries(): List<FileLibraryDto> = apiCall { api.listFileLibraries() }

    suspend fun createLibrary(request: CreateFileLibraryRequest): FileLibraryDto =
        apiCall { api.createFileLibrary(request) }

    suspend fun updateLibrary(id: String, request: UpdateFileLibraryRequest): FileLibraryDto =
        apiCall { api.updateFileLibrary(id, request) }

    suspend fun deleteLibrary(id: String) {
        apiCall {
            val resp = api.deleteFileLibrary(id)
            // The delete endpoint returns a raw Response, so a non-successful status is turned
            // into an HttpException here instead of being ignored.
            if (!resp.isSuccessful) throw HttpException(resp)
        }
    }

    suspend fun listNodes(libraryId: String, parentPath: String?, kinds: String? = null): List<FileNodeDto> =
        apiCall {
            // Blank filters become null, so a parentPath of "  " is passed as null rather than as
            // a whitespace value.
            api.listFileNodes(
                libraryId = libraryId,
                parentPath = parentPath?.takeIf { it.isNotBlank() },
                kinds = kinds?.takeIf { it.isNotBlank() },
            )
        }

    suspend fun createFolder(libraryId: String, request: CreateFileNodeRequest): FileNodeDto =
        apiCall { api.createFileFolder(libraryId, request) }

    /** Registers or updates several file nodes of a library in one request. */
    suspend fun batchUpsert(libraryId: String, nodes: List<BatchFileNodeItem>): List<FileNodeDto> =
        apiCall { api.batchUpsertFileNodes(libraryId, BatchFileNodesRequest(nodes)) }

    suspend fun deleteNode(libraryId: String, relativePath: String) {
        apiCall {
            val resp = api.deleteFileNode(libraryId, relativePath)
            // Same status check as deleteLibrary.
            if (!resp.isSuccessful) throw HttpException(resp)
        }
    }
}
