package com.veltavo.player.common.models

import kotlinx.serialization.Serializable

/**
 * Represents a stream that can be played on the player.
 * @property url The complete stream url
 * @property streamMode The mode of the stream (live or VOD)
 * @property mediaRepresentationType The type of stream (e.g DASH or HLS)
 * @property drm The DRM configuration. Set to null if this is a non-DRM stream
 * @property cdn The CDN value of the stream, or null if none is set
 * @property provider The service handling the stream
 * @property periods The stream's period data
 * @property videoAboutToEndMs The time, in milliseconds, at which the video is considered about to end
 * @property timelinePayload The payload string to be used for timeline requests
 * @property playbackSessionConfig Is scoped to a single stream, includes values used to identify sessions or perform session specific operations
 * @property videoMarkers The collection of time specific stream markers / events
 * @property type A type value used to indicate if this is a [PRIMARY] or [FALLBACK] source. Is defaulted to [PRIMARY]
 * @property entitledUntilDateUtcMs The last time the user will be entitled to stream the contents at the given [url]
 */
@Serializable
data class StreamInfo(
    val url: String,
    val streamMode: StreamMode,
    val mediaRepresentationType: MediaRepresentationType,
    val drm: DrmInfo? = null,
    val cdn: String? = null,
    val provider: StreamProvider? = null,
    val periods: List<Period>? = null,
    val videoAboutToEndMs: Long? = null,
    val timelinePayload: String? = null,
    val playbackSessionConfig: PlaybackSessionConfig? = null,
    val videoMarkers: List<TimedVideoMarker>? = null,
    val type: Type = Type.PRIMARY,
    val entitledUntilDateUtcMs: Long? = null,
    val playlistId: String? = null
) {
    /**
     * Period has no KDoc; start and duration are Longs with no unit fixed in this type, unlike
     * videoAboutToEndMs and entitledUntilDateUtcMs. Every property after duration has a default,
     * so those keys may be missing from serialized input, while type, start, duration and both
     * default-track fields must be present even when the tracks are null. An absent audioTracks
     * decodes to an empty list, but an absent textTracks decodes to null, so callers have to
     * handle both shapes.
     */
    @Serializable
    data class Period(
        val type: String,
        val defaultAudioTrack: StreamInfoPeriodTrackDefaultAudio?,
        val defaultTextTrack: DefaultText?,
        val start: Long,
        val duration: Long,
        val audioTracks: List<StreamInfoPeriodTrackAudio> = emptyList(),
        val textTracks: List<Text>? = null,
        val packagingProfile: String? = null,
        val encodingPlatform: String? = null,
    )

    /**
     * The configuration object holding all the necessary fields for playing DRM content
     * @property token The DRM token, set to null if token is not used
     * @property provider The DRM provider
     * @property licenseServerUrl DRM Server URL used to retrieve the license
     * @property certificateUrl DRM Server URL for retrieving
     *  certificate or regular URL for downloading a certificate file.
     * @property isMultiSession Whether multiple sessions are allowed
     * @property schema The DRM schema
     * @property keysetId DRM keyset ID
     * @property expirationReason Describes the specific reason that a license will expire
     * @property expirationDateUtcMs The timestamp for the date and time that the license will expire
     */
    @Serializable
    data class DrmInfo(
        val token: String? = null,
        val provider: DrmProvider? = null,
        val licenseServerUrl: String,
        val certificateUrl: String? = null,
        val isMultiSession: Boolean,
        val schema: DrmSchema,
        val keysetId: ByteArray? = null,
        val expirationReason: ExpirationReason? = null,
        val expirationDateUtcMs: Long? = null
    )

    /**
     * Indicates whether this is a primary source or a fallback source
     * @property PRIMARY The primary source
     * @property FALLBACK A fallback source
     */
    enum class Type {
        /**
         * PRIMARY is the default for StreamInfo.type, so a serialized stream with no type value is
         * read as a primary source. The Type values are encoded by their names, so renaming a
         * constant breaks decoding of data that was already stored or sent.
         */
        PRIMARY,
        FALLBACK
    }
}
