/*
 * Caches links by id in a concurrent map: preloadLinks fills it ahead of use, and getLink reads
 * it, fetching on a miss.
 */
package com.veltavo.luna.features.navigation

import com.veltavo.luna.data.api.LunaApi
import com.veltavo.luna.data.api.ModelParser.string
import com.veltavo.luna.data.models.CollectionItem
import io.reactivex.Completable
import java.util.concurrent.ConcurrentHashMap

/** The app's navigation links: each names the route of the page it opens. */
class NavigationFeature(private val api: LunaApi) {

    private val links = ConcurrentHashMap<String, CollectionItem.Link>()

    /** Fetches the links by id ahead of their use; a missing link fails the whole call. */
    fun preloadLinks(linkIds: List<String>): Completable = Completable.fromAction {
        // Links fetched before a failure stay cached; the error stops the remaining ids.
        linkIds.forEach { id -> links[id] = fetch(id) }
    }

    /** The link by id: preloaded, else fetched now (so not on the main thread). */
    fun getLink(linkId: String): CollectionItem.Link = links.getOrPut(linkId) { fetch(linkId) }

    /**
     * Never touches the network, so it fits the main thread; null on a miss.
     */
    fun getPreloadedLink(linkId: String): CollectionItem.Link? = links[linkId]

    private fun fetch(id: String): CollectionItem.Link {
        // A link without a route throws rather than being cached; a missing title falls back to
        // the id.
        val answer = api.getObject("links/$id")
        return CollectionItem.Link(
            id = id,
            title = answer.string("title") ?: id,
            route = answer.string("route") ?: throw IllegalStateException("Link $id has no route")
        )
    }
}
