/*
 * Holds mutable analytics context. The current video, internal name and selected collection are
 * plain properties changed only through the setters, and the collection items sit in a list
 * guarded by its own lock.
 */
package com.veltavo.tve.eventmanager

import com.veltavo.luna.data.models.CollectionItem
import com.veltavo.luna.data.models.Video

/**
 * What the app's analytics events are about right now: the video playing, the page component
 * (internal name) and collection items a player belongs to, and the collection last selected.
 */
class EventManager {
    var currentVideo: Video? = null
        private set
    var internalName: String? = null
        private set
    var selectedCollectionId: String? = null
        private set
    var selectedCollectionTitle: String? = null
        private set
    private val items = mutableListOf<CollectionItem>()

    /**
     * Returns a copy made under the lock, so callers can iterate over it while items change.
     */
    val collectionItems: List<CollectionItem>
        get() = synchronized(items) { items.toList() }

    fun setCurrentVideo(video: Video?) {
        currentVideo = video
    }

    fun setInternalName(internalName: String) {
        this.internalName = internalName
    }

    fun selectCollection(collectionId: String, collectionTitle: String?) {
        selectedCollectionId = collectionId
        selectedCollectionTitle = collectionTitle
    }

    /**
     * Null is ignored. Duplicates are kept and remove drops one occurrence, so an item added twice
     * must be removed twice.
     */
    fun addCollectionItem(collectionItem: CollectionItem?) {
        collectionItem?.let { synchronized(items) { items += it } }
    }

    fun removeCollectionItem(collectionItem: CollectionItem?) {
        collectionItem?.let { synchronized(items) { items.remove(it) } }
    }

    /** The collection of the item last added, the one a skipped-to video is selected in. */
    fun currentCollectionId(): String? = synchronized(items) { items.lastOrNull()?.id }
}
