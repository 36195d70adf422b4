package com.veltavo.tve.ui.components.models

import com.veltavo.luna.data.models.CollectionItem
import java.util.Date

/**
 * An episode or video as a content detail row shows it: texts, image, rating and runtime, the
 * viewer's progress (0..100), and its place in the component's list ([itemIndex]).
 */
data class ContentModel(
    override val collectionItem: CollectionItem,
    override val title: String,
    val showTitle: String? = null,
    val description: String? = null,
    val imageUrl: String? = null,
    val seasonNumber: Int? = null,
    val episodeNumber: Int? = null,
    val airDate: Date? = null,
    val contentRating: String? = null,
    val runtime: String? = null,
    val progress: Int = 0,
    val isNew: Boolean = false,
    val isUnlocked: Boolean = true,
    val itemIndex: Int? = null
) : ContentItem {
    /** The action that led to the last click (e.g. the info dialog's "watch now"). */
    var callingAction: String? = null
}
