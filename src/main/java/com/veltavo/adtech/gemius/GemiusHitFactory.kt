/*
 * Builds one Gemius hit for a playback event by reading the session's current state inside a
 * configuration lambda passed to buildHit. The offset and elapsed time are added only for
 * positioned event categories. Streams that are not VOD get live transmission fields, with a
 * wall-clock timestamp taken from the initial playhead. VOD streams get the content duration when
 * it is known. Ad fields are added only when an ad is passed in.
 */
package com.veltavo.adtech.gemius

import com.veltavo.adtech.common.Duration
import java.util.Date
import timber.log.Timber

class GemiusHitFactory(
    val config: GemiusIdentifiers
) : HitFactory {

    override fun createHit(
        hitCategory: HitCategory,
        stream: PlaybackSession,
        streamStartTimeStamp: Date,
        elapsed: Duration,
        activeMaterial: ActiveMaterial.Ad?
    ): GemiusHit {
        Timber.d("Create $hitCategory ad = $activeMaterial")
        return buildHit(
            config.applicationId,
            stream.playbackId,
            hitCategory.type,
            hitCategory.name
        ) {
            config.sessionId?.run { setPlayerId(this) }
            setPlayerTimestamp(streamStartTimeStamp)
            setAdEligible(stream.autoPlayed)
            setScreen(stream.playerViewDims)
            stream.contentId?.run { setStreamCode(this) }
            // The volume is read once, so the four fields that use it all get the same value even
            // if the volume state changes during the build.
            val volume = stream.volume
            setStreamVersion(volume)
            setPlayerVersion(volume)
            setPlayerBuild(volume)

            // Categories that are not positioned events have no offset, so they carry neither an
            // offset nor an elapsed time.
            when (hitCategory) {
                is PositionedEvent -> {
                    setStreamOffset(hitCategory.offset)
                    setElapsedDuration(elapsed)
                }
                else -> Unit
            }

            if (stream.streamForm != StreamForm.VOD) {
                liveTransmission {
                    setTransmissionTimestamp(stream.initialPlayhead.streamPosition.toWallClockTime())
                    stream.channelName?.run { setTransmissionBlock(this) }
                }
            } else {
                stream.contentDuration?.run { setStreamDuration(this) }
            }

            // A null ad skips the whole ad block, so no ad keys are written for content.
            activeMaterial?.run {
                ad {
                    setAdDuration(activeMaterial.duration)
                    setAdVariant(volume)
                }
            }
        }
    }
}
