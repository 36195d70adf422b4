package com.veltavo.tve.eventmanager.componenteventtriggers

import com.veltavo.luna.data.models.Video
import com.veltavo.tve.ui.components.utils.ClickType

/**
 * A click on a component the player belongs to: the item's id and name ("ad" during an ad break),
 * the element clicked, the video shown, the ad's click-through URL and the component's internal name.
 */
data class ComponentEvent(
    val itemId: String?,
    val element: ClickType,
    val contentType: Video?,
    val itemUrn: String?,
    val clickThroughUrl: String,
    val internalName: String,
)
