/*
 * Groups the coordinator event kinds: events tied to an ad break by its index, chapter events that
 * carry a duration, and events placed at one ad within a break.
 */
package com.veltavo.adtech.core.modules.events

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.core.models.Command
import com.veltavo.adtech.core.models.EventMarker
import com.veltavo.adtech.core.models.ads.LinearAd
import com.veltavo.adtech.core.models.ads.AdBreak

interface CoordinatorEvent : Command, EventMarker {

    interface AdBreakIndexedEvent : CoordinatorEvent {
        val adBreakIndex: Int
        val adBreak: AdBreak
    }

    interface ChapterEvent : ContentEvent, ChapterPositioned {
        val duration: Duration
    }

    /**
     * Restates the AdState members, so each ad event exposes its break, its ad and both indexes.
     */
    interface AdEventPosition : CoordinatorEvent, AdState {
        override val adBreakIndex: Int
        override val ad: LinearAd
        override val adBreak: AdBreak
        override val adIndexInBreak: Int
    }
}
