/*
 * Lists the commands the ad-skip logic can emit, from plain seek decisions to timed skips and
 * empty-break notices. Seek outcomes carry the target StreamPosition. Those with a trigger cap
 * declared in the class body start with a null cap and can be given one after construction. The
 * forced variants take their cap in the constructor. WillSkipAroundStream and
 * EmptyAdBreakCouldHavePlayed are built by AdBreakCalculator from break timings and the break's
 * list index.
 */
package com.veltavo.adtech.adskip

import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.core.models.Command
import com.veltavo.adtech.core.models.StreamPosition
import com.veltavo.adtech.core.modules.events.StreamPositionEvent
import com.veltavo.adtech.core.modules.events.TriggerTimeCutoff

sealed class AdSkipAction : Command {
    /**
     * When then user seek somewhere, they are allowed to seek.
     */
    data class SeekToAllowed(override val streamPosition: StreamPosition) : AdSkipAction(), StreamPositionEvent, PositionedEvent {
        /**
         * Declared in the body, so it is left out of the data class equals, hashCode, toString and
         * copy.
         */
        override var triggerTimeCap: MediaPosition? = null
    }

    /**
     * When the user seek to a whole chapter and Ad, they should watch the ad
     */
    data class SeekToForceWatchAdBreak(
        override val streamPosition: StreamPosition,
        override val triggerTimeCap: MediaPosition?
    ) : AdSkipAction(), StreamPositionEvent, PositionedEvent {
        /**
         * A constant true kept outside the constructor, so it never differs between instances and
         * is ignored by equality.
         */
        val forced: Boolean = true
    }

    /**
     * When the user seeks to after an Ad, they should be returned to the start of the Ad
     */
    data class SeekToReturn(override val streamPosition: StreamPosition) : AdSkipAction(), StreamPositionEvent, PositionedEvent {
        override var triggerTimeCap: MediaPosition? = null
    }

    /**
     * When the user seek in the middle of an Ad, we should skip the whole Ad
     */
    data class SeekToSkipAdBreak(override val streamPosition: StreamPosition): AdSkipAction(), StreamPositionEvent, PositionedEvent {
        override var triggerTimeCap: MediaPosition? = null
    }

    /**
     * When the user seek in the middle of an Ad, that we have watched before, we should play a
     * different Ad.
     */
    data class SeekToWatchDifferentAdBreak(
        override val streamPosition: StreamPosition,
        override val triggerTimeCap: MediaPosition?
    ) : AdSkipAction(), StreamPositionEvent, PositionedEvent {
        /**
         * Marks this as a forced seek in the same way as SeekToForceWatchAdBreak.
         */
        val forced: Boolean = true
    }

    /**
     * The trigger time cap to use once the user has seeked.
     */
    data class TriggerTimeCapAfterSeeked(
        override val triggerTimeCap: MediaPosition? = null
    ) : AdSkipAction(), TriggerTimeCutoff

    /**
     * A seek to [positionToSeekTo] for [seekReason], with the trigger time caps
     * before and after seeking.
     */
    data class WillSkipAroundStream(
        override val triggerTimeCap: MediaPosition?,
        val positionToSeekTo: MediaPosition,
        val triggerTimeCapAfterSeeking: MediaPosition?,
        val seekReason: SeekReason
    ) : AdSkipAction(), TriggerTimeCutoff

    /**
     * When there is an ad break, but it did not play because it had no duration
     * it should be emitted at the time in the stream where the client player should consider sending a
     * succeeded or skip event for it
     */
    data class EmptyAdBreakCouldHavePlayed(val adBreakIndex: Int) : AdSkipAction()
}
