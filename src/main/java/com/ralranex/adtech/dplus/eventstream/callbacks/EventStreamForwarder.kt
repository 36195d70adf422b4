/*
 * Turns each event-stream schema event received through the visitor interface into a callback
 * payload and forwards it to the player or error callback. Each visitor method converts its event
 * with one of the extension builders below, logs it, and calls exactly one Fire method. Both
 * callbacks are nullable, so a missing callback skips the emit without error. Five handlers catch
 * BelowMinimumValueError around the conversion; the playhead, ad start, ad break start, ad end and
 * break end handlers do not, so any exception thrown while building their payloads reaches the
 * caller. The builders pass required fields through constructors and apply optional fields through
 * setters only when the source value is non-null, leaving header, enum and language conversion to
 * PayloadMapper.
 */
package com.ralranex.adtech.dplus.eventstream.callbacks

import com.veltavo.adtech.eventstreams.EventVisitor
import com.veltavo.adtech.eventstreams.attributes.StreamAttributes
import com.veltavo.adtech.eventstreams.schema.AdClickEvent
import com.veltavo.adtech.eventstreams.schema.AdEndEvent
import com.veltavo.adtech.eventstreams.schema.StreamStartEvent
import com.veltavo.adtech.eventstreams.schema.ErrorEvent
import com.veltavo.adtech.eventstreams.schema.AdStartEvent
import com.veltavo.adtech.eventstreams.schema.SessionEvent
import com.veltavo.adtech.eventstreams.schema.StreamEndEvent
import com.veltavo.adtech.eventstreams.schema.BreakEndEvent
import com.veltavo.adtech.eventstreams.schema.AdBreakStartEvent
import com.veltavo.android.events.callbacks.ErrorCallback
import com.veltavo.android.events.callbacks.PlayerCallback
import com.veltavo.android.events.payloads.AdBeaconPayload
import com.veltavo.android.events.payloads.AdBreakBeaconPayload
import com.veltavo.android.events.payloads.AdBreakPayload
import com.veltavo.android.events.payloads.AdPayload
import com.veltavo.android.events.payloads.ChapterPayload
import com.veltavo.android.events.payloads.ErrorPayload
import com.veltavo.android.events.payloads.InteractionClickPayload
import com.veltavo.android.events.payloads.PlaybackPayload
import com.veltavo.android.events.payloads.VideoPlayerPayload
import com.veltavo.android.events.payloads.VideoViewBeaconPayload
import com.veltavo.android.events.payloads.enums.BeaconType
import com.veltavo.android.events.payloads.errors.BelowMinimumValueError
import com.veltavo.adtech.eventstreams.schema.PlayheadEvent
import com.ralranex.adtech.dplus.eventstream.payload.BeaconInfo
import com.ralranex.adtech.dplus.eventstream.payload.PayloadMapper
import timber.log.Timber

class EventStreamForwarder(
    @JvmField val playerCallback: PlayerCallback?,
    @JvmField val errorCallback: ErrorCallback?,
) : EventVisitor {

    // Payloads that fail validation are logged and dropped instead of being emitted.
    override fun onSessionEvent(data: SessionEvent) {
        // The try is used as an expression: the catch branch yields null, so payload is null
        // exactly when building the AdPayload threw.
        val payload = try {
            data.toAdPayload()
        } catch (e: BelowMinimumValueError) {
            Timber.e("Error creating Events ${AdPayload::class.java.simpleName}: ${e.message})")
            null
        }
        // The "Emit" debug log is written only after a successful conversion, so a dropped payload
        // shows only the error log.
        payload?.let {
            Timber.d("Emit - $data")
            playerCallback?.FireAdEvent(it)
        }
    }

    override fun onStreamStart(data: StreamStartEvent) {
        val payload = try {
            // This is the only handler that uses errorCallback; a stream start event is built into
            // an ErrorPayload and sent there, not to playerCallback.
            data.toErrorPayload()
        } catch (e: BelowMinimumValueError) {
            Timber.e("Error creating Events ${ErrorPayload::class.java.simpleName}: ${e.message})")
            null
        }
        payload?.let {
            Timber.d("Emit - $data")
            errorCallback?.FireErrorEvent(it)
        }
    }

    override fun onStreamEnd(data: StreamEndEvent) {
        val payload = try {
            data.toChapterPayload()
        } catch (e: BelowMinimumValueError) {
            Timber.e("Error creating Events ${ChapterPayload::class.java.simpleName}: ${e.message})")
            null
        }
        payload?.let {
            Timber.d("Emit - $data")
            playerCallback?.FireChapterEvent(it)
        }
    }

    override fun onError(data: ErrorEvent) {
        val payload = try {
            data.toPlaybackPayload()
        } catch (e: BelowMinimumValueError) {
            Timber.e("Error creating Events ${PlaybackPayload::class.java.simpleName}: ${e.message})")
            null
        }
        payload?.let {
            Timber.d("Emit - $data")
            playerCallback?.FirePlaybackEvent(it)
        }
    }

    /**
     * Unlike the catching handlers, a failure inside toVideoPlayerPayload is not caught here and
     * propagates out of the visitor call.
     */
    override fun onPlayhead(data: PlayheadEvent) {
        Timber.d("Emit - $data")
        playerCallback?.FireVideoPlayerEvent(data.toVideoPlayerPayload())
    }

    override fun onAdStart(data: AdStartEvent) {
        Timber.d("Emit - $data")
        playerCallback?.FireBeaconVideoViewEvent(data.toVideoViewBeaconPayload())
    }

    override fun onAdBreakStart(data: AdBreakStartEvent) {
        Timber.d("Emit - $data")
        playerCallback?.FireBeaconAdBreakEvent(data.toAdBreakBeaconPayload())
    }

    override fun onAdEnd(data: AdEndEvent) {
        Timber.d("Emit - $data")
        playerCallback?.FireBeaconAdEvent(data.toAdBeaconPayload())
    }

    override fun onAdClick(data: AdClickEvent) {
        val payload = try {
            data.toAdBreakPayload()
        } catch (e: BelowMinimumValueError) {
            Timber.e("Error creating Events ${AdBreakPayload::class.java.simpleName}: ${e.message})")
            null
        }
        payload?.let {
            Timber.d("Emit - $data")
            playerCallback?.FireAdBreakEvent(it)
        }
    }

    override fun onBreakEnd(data: BreakEndEvent) {
        // The log appends a note when playerCallback is null, because the safe call on the next
        // line would otherwise skip the click emit with no trace.
        Timber.d("BrightLine click-to-contact clicked: $data.${if (playerCallback == null) " Not sending because EventStreams callback is null!" else ""}")
        playerCallback?.FireAdClickToContact(data.toInteractionClickPayload())
    }

    /**
     * The break section is built with an empty break type, no duration and a fixed VIDEO_VIEW
     * beacon type, and the ad section is null. The session header is computed twice, once for the
     * beacon and once inside the position.
     */
    fun AdStartEvent.toVideoViewBeaconPayload(): VideoViewBeaconPayload =
        VideoViewBeaconPayload(
            PayloadMapper.toHeader(deliveryStatus, timestamp()),
            BeaconInfo(
                PayloadMapper.toSessionHeader(this),
                BeaconInfo.Url(beaconUrl),
                BeaconInfo.Break("", null, BeaconType.VIDEO_VIEW),
                BeaconInfo.Position(
                    streamProviderSessionId,
                    contentPosition,
                    streamPosition,
                    playbackType(),
                    PayloadMapper.toSessionHeader(this)
                ),
                null
            )
        ).apply {
            // All three beacon builders explicitly set the cast type to null after construction.
            setPlaybackId(playbackId())
            setCastType(null)
        }

    /**
     * Unlike the video view beacon, the break section here carries the event's break type, its
     * break duration value and the mapped beacon type.
     */
    fun AdBreakStartEvent.toAdBreakBeaconPayload(): AdBreakBeaconPayload =
        AdBreakBeaconPayload(
            PayloadMapper.toHeader(deliveryStatus, timestamp()),
            BeaconInfo(
                PayloadMapper.toSessionHeader(this),
                BeaconInfo.Url(beaconUrl),
                BeaconInfo.Break(
                    breakType,
                    breakDuration().durationValue(),
                    PayloadMapper.toAdBreakBeaconType(beaconType)
                ),
                BeaconInfo.Position(
                    streamProviderSessionId,
                    contentPosition,
                    streamPosition,
                    playbackType(),
                    PayloadMapper.toSessionHeader(this)
                ),
                null
            )
        ).apply {
            setPlaybackId(playbackId())
            setCastType(null)
        }

    /**
     * breakPosition() fills both the break section and the ad section, and the mapped beacon type
     * is also repeated in both, so the two sections always agree.
     */
    fun AdEndEvent.toAdBeaconPayload(): AdBeaconPayload = AdBeaconPayload(
        PayloadMapper.toHeader(deliveryStatus, timestamp()),
        BeaconInfo(
            PayloadMapper.toSessionHeader(this),
            BeaconInfo.Url(beaconUrl),
            BeaconInfo.Break(
                breakType,
                breakPosition(),
                PayloadMapper.toAdBeaconType(beaconType)
            ),
            BeaconInfo.Position(
                streamProviderSessionId,
                contentPosition,
                streamPosition,
                playbackType(),
                PayloadMapper.toSessionHeader(this)
            ),
            BeaconInfo.Ad(
                creativeId,
                campaignId,
                adId,
                thirdPartyCreativeId,
                breakPosition(),
                assetId,
                breakType,
                PayloadMapper.toAdBeaconType(beaconType)
            )
        )
    ).apply {
        setPlaybackId(playbackId())
        setCastType(null)
    }

    /**
     * The player header is built from the event name rather than a type field, and the playback
     * type is applied only when present.
     */
    fun PlayheadEvent.toVideoPlayerPayload(): VideoPlayerPayload = VideoPlayerPayload(
        PayloadMapper.toPlayerHeader(eventName, timestamp()),
        videoId
    ).apply {
        setPlaybackId(playbackId())
        setStreamType(PayloadMapper.toStreamType(streamType))
        // playbackType() is checked for null before mapping here, while the other builders pass it
        // straight to PayloadMapper.toPlaybackType.
        playbackType()?.let { setPlaybackType(PayloadMapper.toPlaybackType(it)) }
    }

    /**
     * Position values are unwrapped with positionValue() before being passed in; optional fields
     * such as collection id, captions and audio language are only set when the event provides
     * them.
     */
    fun ErrorEvent.toPlaybackPayload(): PlaybackPayload =
        PlaybackPayload(
            videoId,
            streamProviderSessionId,
            PayloadMapper.toStreamType(streamType),
            PayloadMapper.toPlaybackType(playbackType()),
            PayloadMapper.toPlaybackHeader(type, timestamp()),
            playerPosition(),
            PayloadMapper.toAdType(adType()),
            contentPosition.positionValue(),
            streamPosition.positionValue()
        ).apply {
            setPlaybackId(playbackId())
            collectionId()?.let { setCollectionId(it) }
            closedCaption()?.let { setClosedCaption(it) }
            // The caption language is set only when the event has one and PayloadMapper returns a
            // tag for it; a language it cannot map leaves the field unset.
            captionLanguage()?.let {
                PayloadMapper.toLanguageTag(it)?.let { languageTag ->
                    setCaptionLanguage(languageTag)
                }
            }
            audioLanguage()?.let { setAudioLanguage(it) }
            // Handled as three states: null leaves the player mode unset, true gives FULL_SCREEN,
            // false gives DEFAULT.
            fullScreen()?.let {
                setPlayerMode(
                    if (it) {
                        PlaybackPayload.PlayerMode.FULL_SCREEN
                    } else {
                        PlaybackPayload.PlayerMode.DEFAULT
                    }
                )
            }
            PayloadMapper.toStreamQuality(streamQuality())?.let { setStreamQuality(it) }
            // The start time is widened to Long before being set.
            videoStartTime()?.let { setVideoStartTime(it.toLong()) }
            // toShort keeps only the low 16 bits, so a planned ad count of 40000 would be sent as
            // -25536.
            setPlannedAds(plannedAds().toShort())
        }

    fun StreamStartEvent.toErrorPayload(): ErrorPayload =
        ErrorPayload(
            PayloadMapper.toErrorHeader(this.timestamp()),
            type,
            errorCode()
        ).apply {
            // Content details are added only when the event also implements StreamAttributes; the
            // smart cast lets the same receiver be passed to PayloadMapper.toContentDetails.
            if (this@toErrorPayload is StreamAttributes) {
                setContentDetails(PayloadMapper.toContentDetails(this@toErrorPayload))
            }
            // The message and name are optional and left unset when null.
            message?.let { setMessage(it) }
            name?.let { setName(it) }
        }

    /**
     * The chapter index is narrowed to Short and the chapter duration value to Int, with the same
     * truncation as any Kotlin narrowing conversion.
     */
    fun StreamEndEvent.toChapterPayload(): ChapterPayload =
        ChapterPayload(
            streamProviderSessionId,
            PayloadMapper.toChapterHeader(type, timestamp()),
            PayloadMapper.toAdType(adType()),
            contentPosition.positionValue(),
            streamPosition.positionValue(),
            chapterIndex().toShort(),
            chapterDuration().durationValue().toInt(),
            PayloadMapper.toPlaybackType(playbackType()),
            videoId,
            PayloadMapper.toStreamType(streamType)
        ).apply {
            setPlaybackId(playbackId())
        }

    /**
     * A null assetId or adTitle becomes an empty string rather than failing, and the ad flags and
     * pod count are narrowed to Byte, so values above 127 wrap to negatives.
     */
    fun SessionEvent.toAdPayload(): AdPayload =
        AdPayload(
            streamProviderSessionId,
            PayloadMapper.toAdHeader(type, timestamp()),
            adSequence(),
            PayloadMapper.toAdType(adType()),
            contentPosition.positionValue(),
            streamPosition.positionValue(),
            assetId.orEmpty(),
            adTitle().orEmpty(),
            adFlags().toByte(),
            adPodCount().toByte(),
            breakType,
            PayloadMapper.toPlaybackType(playbackType()),
            videoId,
            PayloadMapper.toStreamType(streamType)
        ).apply {
            setPlaybackId(playbackId())
            // The ad duration is converted to Float, which can lose precision for large duration
            // values.
            setDuration(adDuration().durationValue().toFloat())
            // creativeName is passed directly even when null, whereas the ids below are only set
            // when present.
            setCreativeName(creativeName)
            creativeId?.let { setCreativeId(it) }
            thirdPartyCreativeId?.let { setThirdPartyCreativeId(it) }
            adId?.let { setAdId(it) }
            campaignId?.let { setCampaignId(it) }
        }

    /**
     * The pod index is narrowed to Byte and the pod count to Short, so each keeps only its low 8
     * or 16 bits.
     */
    fun AdClickEvent.toAdBreakPayload(): AdBreakPayload =
        AdBreakPayload(
            streamProviderSessionId,
            PayloadMapper.toStreamHeader(type, timestamp()),
            contentPosition.positionValue(),
            streamPosition.positionValue(),
            adPodIndex().toByte(),
            adPodCount().toShort(),
            breakType,
            PayloadMapper.toPlaybackType(playbackType()),
            videoId,
            PayloadMapper.toStreamType(streamType)
        ).apply {
            setPlaybackId(playbackId())
            breakTitle()?.let { setBreakTitle(it) }
            // The break duration is always set, narrowed to Int, while the break title is
            // optional.
            setBreakDuration(breakDuration().durationValue().toInt())
        }

    /**
     * The click target, kind, location and index are required constructor arguments; the template
     * id is always set, and the other fields are applied only when non-null.
     */
    fun BreakEndEvent.toInteractionClickPayload(): InteractionClickPayload =
        InteractionClickPayload(
            clickTarget(),
            clickKind(),
            location,
            clickIndex()
        ).apply {
            setTemplateId(templateId())
            contentType?.let { setContentType(it) }
            personalized()?.let { setPersonalized(it) }
            element?.let { setElement(it) }
            targetText()?.let { setTargetText(it) }
            targetUri()?.let { setTargetURI(it) }
        }
}
