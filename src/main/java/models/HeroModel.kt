package models

import com.veltavo.luna.data.models.CollectionItem

/** A hero page: its title, a line under it and the item it opens. */
data class HeroModel(val title: String, val subtitle: String?, val item: CollectionItem)
