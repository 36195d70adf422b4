/*
 * Models one measured stretch of playback: content tied to a chapter state, an ad tied to its ad
 * state, or a completion that carries only a position.
 */
package com.veltavo.adtech.nielsen.dcr.module

import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.core.modules.events.AdState
import com.veltavo.adtech.core.modules.events.ChapterPositioned

sealed class NielsenSection {
    /**
     * Every subclass supplies this position; it is the only field the three share.
     */
    abstract val timeOffset: MediaPosition

    data class Content(override val timeOffset: MediaPosition, val chapterState: ChapterPositioned) :
        NielsenSection()

    data class Ad(override val timeOffset: MediaPosition, val adState: AdState) : NielsenSection()
    data class Complete(override val timeOffset: MediaPosition) : NielsenSection()
}
