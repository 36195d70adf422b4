package com.veltavo.adtech.adsparx.module

import com.veltavo.adtech.adsparx.models.AdBreakNode

/**
 * What the manifest tells the AdSparx live module, as [mergeEventStreams] orders it.
 */
internal sealed class AdSparxEvent {
    /**
     * A break announcement ([node]), ordered by its program date time; [announcement] is the
     * manifest event it was read from.
     */
    data class Event(val node: AdBreakNode, val announcement: ManifestEvent.Data? = null) : AdSparxEvent()

    /**
     * A message that counts once per [key] for the lifetime of the stream, whenever it comes: an
     * unreadable message, by its text ([message] is the manifest event).
     */
    data class KeyedEvent(val key: String, val message: ManifestEvent) : AdSparxEvent()
}
