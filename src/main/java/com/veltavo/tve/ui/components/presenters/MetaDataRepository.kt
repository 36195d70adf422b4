/*
 * Holds the item the player shows and publishes its title and subtitle as LiveData for the
 * overlay.
 */
package com.veltavo.tve.ui.components.presenters

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.veltavo.luna.data.models.CollectionItem

/**
 * The item a page's player shows, for the player's metadata overlay: its title, and the show's
 * name (or the episode's numbers) as subtitle. Cleared when the player goes.
 */
class MetaDataRepository {
    private val mutableTitle = MutableLiveData<String?>()
    private val mutableSubtitle = MutableLiveData<String?>()
    var collectionItem: CollectionItem? = null
        private set

    val title: LiveData<String?> = mutableTitle
    val subtitle: LiveData<String?> = mutableSubtitle

    fun setCollectionItem(item: CollectionItem?) = update(item)

    fun update(item: CollectionItem?) {
        // collectionItem changes right away, while title and subtitle follow later when the posts
        // are delivered.
        collectionItem = item
        val video = item?.video
        // postValue lets this run off the main thread. Two updates posted before delivery leave
        // only the second value.
        mutableTitle.postValue(video?.name ?: item?.title)
        // A null item or one without a video gives a null subtitle.
        mutableSubtitle.postValue(video?.let { subtitleOf(it) })
    }

    /**
     * Clears the item, and both texts become null.
     */
    fun clear() = update(null)

    private fun subtitleOf(video: com.veltavo.luna.data.models.Video): String? =
        video.showName ?: listOfNotNull(video.seasonNumber?.let { "S$it" }, video.episodeNumber?.let { "E$it" })
            .takeIf { it.isNotEmpty() }?.joinToString(" ")
}
