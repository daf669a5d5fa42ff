/*
 * Keeps the home-module layout in step between local settings and the server. syncFromServer uses
 * the server layout when the server reports one as configured, and otherwise keeps the local
 * layout and tries to upload it. pushToServer saves locally first, then replaces the local copy
 * with the server's normalized reply. Both return the local layout if an exception is thrown, and
 * fromDto cleans up every server layout before it is stored.
 */
package com.tordabex.app.data

import android.content.Context
import com.tordabex.app.data.model.HomeModuleLayoutDto

object HomeLayoutSync {
    /**
     * Keeps only non-blank known ids in server order without duplicates, then appends any known
     * ids that are missing; e.g. order [b, x, b] with known ids [a, b, c] gives [b, a, c].
     */
    fun fromDto(dto: HomeModuleLayoutDto, knownIds: List<String> = SettingsStore.DEFAULT_MODULE_IDS): HomeModuleLayout {
        val order = dto.order.filter { it.isNotBlank() && it in knownIds }.distinct().toMutableList()
        knownIds.forEach { if (it !in order) order.add(it) }
        val hidden = dto.hidden.filter { it in knownIds }.toSet()
        return HomeModuleLayout(order = order.toList(), hidden = hidden)
    }

    suspend fun syncFromServer(context: Context): HomeModuleLayout {
        val store = SettingsStore(context)
        val local = store.getHomeModuleLayout()
        return try {
            val repository = AppRepository(context)
            val dto = repository.getHomeLayout()
            if (dto.configured) {
                val serverLayout = fromDto(dto)
                store.setHomeModuleLayout(serverLayout)
                serverLayout
            } else {
                // Server has no layout yet: upload the local one, ignoring failures
                runCatching { AppRepository(context).saveHomeLayout(local) }
                local
            }
        } catch (e: Exception) {
            local
        }
    }

    suspend fun pushToServer(context: Context, layout: HomeModuleLayout): HomeModuleLayout {
        val store = SettingsStore(context)
        // Saved before the network call so the change persists even when the upload fails.
        store.setHomeModuleLayout(layout)
        return try {
            val repository = AppRepository(context)
            val dto = repository.saveHomeLayout(layout)
            val normalized = fromDto(dto)
            store.setHomeModuleLayout(normalized)
            normalized
        } catch (e: Exception) {
            layout
        }
    }
}
