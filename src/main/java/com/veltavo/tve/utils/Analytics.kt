package com.veltavo.tve.utils

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.veltavo.luna.data.models.CollectionItem
import com.veltavo.luna.data.models.ItemType
import com.veltavo.tve.eventtracker.EventTracker
import com.veltavo.tve.eventtracker.click.model.ClickEvent
import logging.Logger

/** The app's list analytics: a list shown, an item of it clicked. */
object Analytics {

    fun trackListLoaded(owner: LifecycleOwner) {
        Logger.debug("list loaded on %s", owner.javaClass.simpleName)
    }

    /** Reports the click, then runs [then] (the navigation the click leads to). */
    fun trackItemClick(
        context: Context,
        item: CollectionItem,
        owner: LifecycleOwner,
        eventTracker: EventTracker,
        then: () -> Unit
    ) {
        eventTracker.trackClickEvent(
            ClickEvent(
                clickName = item.title,
                destinationId = item.link?.route ?: item.id,
                showLabel = item.video2?.showName.orEmpty(),
                isNavigationClick = item.type == ItemType.Link
            )
        )
        then()
    }
}
