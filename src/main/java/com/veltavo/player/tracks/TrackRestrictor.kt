package com.veltavo.player.tracks

import androidx.media3.common.Tracks
import androidx.media3.common.TrackGroup
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Format
import androidx.media3.exoplayer.source.TrackGroupArray
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import com.veltavo.player.featureconfig.FeatureConfigProvider
import com.veltavo.player.tracks.Track.AudioTrack
import com.veltavo.player.tracks.Track.CaptionRole
import com.veltavo.player.tracks.Track.TextTrack
import com.veltavo.player.tracks.Track.TrackType
import com.veltavo.player.utils.VideoResolution
import com.veltavo.player.utils.lifecycle.LifecycleObserversManager
import com.veltavo.player.utils.lifecycle.PlayerLifecycleObserver
import com.veltavo.player.utils.log.PlayerLogger
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

/**
 * This class controls the way tracks are used and configured within the [Player].
 *
 * @property trackSelector the [m] used within this restrictor to manage content state.
 */
internal class TrackRestrictor(
    private val trackSelector: DefaultTrackSelector,
    private val trackHelper: TrackLabelFormatter,
    preferredAudioMimeTypesHolder: AudioCapabilitiesTracker,
    lifecycleObserverManager: LifecycleObserversManager
) : TrackSelectionController, PlayerLifecycleObserver {

    override val compositeDisposable = CompositeDisposable()
    private val audioMimeTypes = mutableListOf<String>()
    private val videoMimeTypes = mutableListOf<String>()
    private var maxResolution: VideoResolution? = null

    init {
        lifecycleObserverManager.addObserver(this)

        // Each capability update rewrites the preferred audio MIME types on the selector unless
        // the list holds only the AAC type.
        preferredAudioMimeTypesHolder.getCapabilitiesObservable().subscribe { mimeTypes ->
            // Don't change the encoding types anymore if AAC is the only option.
            if (!(audioMimeTypes.size == 1 && audioMimeTypes.contains("audio/mp4a-latm"))) {
                val trackSelectionParams = trackSelector.buildUponParameters()
                trackSelectionParams.setPreferredAudioMimeTypes(*mimeTypes)
                trackSelector.setParameters(trackSelectionParams.build())
            } else {
                PlayerLogger.debug("Ignoring audio mime preference change. Audio already restricted to AAC.")
            }
        }.addTo(compositeDisposable)

        applyTunnelingPreference()
    }

    /**
     * Returns a [Set] of the available [Tracks][Track] from the input [tracks].
     * @param type the [Track.TrackType2] for which to fetch the [Set] of available [Tracks][Track].
     * @param tracks a [c2] representing the possible tracks.
     * @param useManifestLabels a [Boolean] to specify if the track label should be based on the manifest.
     *
     * @return a [Set] of the available [Tracks][Track] from the input [tracks].
     */
    override fun getAvailableTracks(type: TrackType, tracks: Tracks, useManifestLabels: Boolean): Set<Track> {
        val exoType = trackHelper.toMediaTrackType(type)
        // A format appearing in several groups produces equal tracks, which distinct() collapses.
        return tracks.groups
            .filter { it.type == exoType }
            .map { getFormats(it.mediaTrackGroup) }
            .flatten()
            .map { trackHelper.createTrack(it, useManifestLabels) }
            .distinct()
            .toSet()
    }

    /** @return the audio mime types which the player supports. */
    override fun getSupportedMimeTypes() = audioMimeTypes

    /** @return the video mime types the track selector is restricted to. */
    override fun getExtraMimeTypes(): List<String> = videoMimeTypes

    /**
     * @return the currently selected [Track] based on the given [type] and [tracks]. Returns `null`
     * if the track is not available.
     */
    override fun getSelectedTrack(type: TrackType, tracks: Tracks, useManifestLabels: Boolean): Track? {
        val exoType = trackHelper.toMediaTrackType(type)
        // Only formats the group reports as selected survive, so the result is null when nothing
        // of that type is selected.
        return tracks.groups
            .filter { it.type == exoType }
            .map { group ->
                getFormats(group.mediaTrackGroup).filterIndexed { index, _ ->
                    group.isTrackSelected(index)
                }
            }.flatten()
            .firstOrNull()
            ?.let {
                trackHelper.createTrack(it, useManifestLabels)
            }
    }

    override fun disableTunneling() {
        PlayerLogger.debug("Disabling tunneling.")
        // Reads the current parameters, changes one flag and writes them back, so other
        // restrictions set earlier are kept.
        val trackSelectionParams = trackSelector.buildUponParameters()
        trackSelectionParams.setTunnelingEnabled(false)
        trackSelector.setParameters(trackSelectionParams.build())
    }

    /**
     * Sets the maximum resolution which will be supported by the [m].
     */
    override fun setMaxVideoResolution(videoResolution: VideoResolution) {
        PlayerLogger.debug("Restricting video max resolution to $videoResolution (${videoResolution.width} x ${videoResolution.height}).")
        maxResolution = videoResolution
        val trackSelectionParams = trackSelector.buildUponParameters()
            .setMaxVideoSize(videoResolution.width, videoResolution.height).build()
        trackSelector.setParameters(trackSelectionParams)
    }

    /** @return the configured max video resolution. */
    override fun getMaxVideoResolution(): VideoResolution? = maxResolution

    /**
     * Sets the video codec types which will be supported by the [m].
     */
    override fun setExtraMimeTypes(mimeTypes: List<String>) {
        PlayerLogger.debug("Restricting video codec to $mimeTypes.")
        val trackSelectionParams = trackSelector.buildUponParameters()
            .setPreferredVideoMimeTypes(*mimeTypes.toTypedArray())
            .build()
        trackSelector.setParameters(trackSelectionParams)
        // The stored list is updated only after the selector accepts the new parameters.
        videoMimeTypes.clear()
        videoMimeTypes.addAll(mimeTypes)
    }

    /**
     * Restricts the video codec to AVC and the max resolution to SD.
     */
    override fun clearSelection() {
        val resolution = VideoResolution.HighQuality
        PlayerLogger.debug("Restricting video codec to AVC and max resolution to SD (${resolution.width} x ${resolution.height}).")
        // Resolution is set before the codec; each call rebuilds from the current parameters, so
        // neither undoes the other.
        setMaxVideoResolution(resolution)
        setExtraMimeTypes(listOf("video/avc"))
    }

    /**
     * Enables or disables the caption renderer.
     */
    override fun setTunnelingEnabled(isEnabled: Boolean) {
        // Does nothing while the mapped track info is unavailable, since no renderer index can be
        // found.
        getRendererIndex(TrackType.CAPTION)?.let { rendererIndex ->
            trackSelector.buildUponParameters()
                .setRendererDisabled(rendererIndex, !isEnabled)
                .build().apply {
                    trackSelector.setParameters(this)
                }
        }
    }

    override fun selectAudioTrack(track: AudioTrack) {
        val trackSelection = trackSelector.buildUponParameters().setPreferredAudioLanguage(track.language)
        trackSelection.setPreferredAudioRoleFlags(track.role.toAudioRoleFlags())
        trackSelector.setParameters(trackSelection.build())
    }

    override fun selectTextTrack(track: TextTrack) {
        // Text selection is re-enabled each time a text track is chosen, so an earlier disable
        // does not hide it.
        val trackSelection = trackSelector.buildUponParameters().setSelectUndeterminedTextLanguage(true).setPreferredTextLanguage(track.language)
        trackSelection.setPreferredTextRoleFlags(track.role.toTextRoleFlags())
        // Selection flags for text tracks.
        trackSelection.setIgnoredTextSelectionFlags(3)

        // Forced captions get explicit overrides because language preference alone may not select
        // them.
        if (track.role == CaptionRole.FORCED) {
            applyForcedCaptions(trackSelection, track)
        }

        trackSelector.setParameters(trackSelection.build())
    }

    private fun applyForcedCaptions(builder: DefaultTrackSelector.Parameters.Builder, track: TextTrack) {
        // Without mapped track info no override is added and only the language preferences apply.
        val trackGroups = getTrackGroupArray(TrackType.CAPTION) ?: return
        (0 until trackGroups.length).forEach { groupIndex ->
            val trackGroup = trackGroups.get(groupIndex)
            (0 until trackGroup.length).forEach trackGroups@{ trackIndex ->
                val format = trackGroup.getFormat(trackIndex)
                // Formats with no language are skipped.
                val language = format.language ?: return@trackGroups
                if (format.isForcedRole() && track.matchesLanguage(language)) {
                    // Adds one override per forced track whose language matches, so several
                    // matching groups may each be overridden.
                    builder.addOverride(TrackSelectionOverride(trackGroup, trackIndex))
                }
            }
        }
    }

    /**
     * Restricts the audio codecs which will be supported by the [m].
     */
    override fun setSupportedMimeTypes(mimeTypes: List<String>) {
        PlayerLogger.debug("Restricting audio codec to $mimeTypes.")
        val trackSelectionParams = trackSelector.buildUponParameters()
            .setPreferredAudioMimeTypes(*mimeTypes.toTypedArray())
            .build()
        trackSelector.setParameters(trackSelectionParams)
        audioMimeTypes.clear()
        audioMimeTypes.addAll(mimeTypes)
    }

    /**
     * Enables MediaCodec tunneling on the track selector when the feature config allows it.
     */
    private fun applyTunnelingPreference() {
        val trackSelectionParams = trackSelector.buildUponParameters()
        // Parameters are written back even when tunneling stays off, leaving the selector
        // unchanged in that case.
        if (isTunnelingEnabled()) {
            PlayerLogger.debug("Enabling MediaCodec tunneling on ExoPlayer.")
            trackSelectionParams.setTunnelingEnabled(true)
        }
        trackSelector.setParameters(trackSelectionParams.build())
    }

    private fun isTunnelingEnabled() = FeatureConfigProvider.isTunnelingEnabled()

    private fun getFormats(trackGroup: TrackGroup): List<Format> =
        (0 until trackGroup.length).map { i -> trackGroup.getFormat(i) }

    /** @return the [TrackGroupArray] for given renderer with [Track.TrackType2]. */
    private fun getTrackGroupArray(trackType: TrackType): TrackGroupArray? =
        getRendererIndex(trackType)?.let { trackSelector.currentMappedTrackInfo?.getTrackGroups(it) }

    /** Returns the index of the renderer for a given [Track.TrackType2] */
    private fun getRendererIndex(type: TrackType): Int? {
        val exoType = trackHelper.toMediaTrackType(type)
        val mappedTrackInfo = trackSelector.currentMappedTrackInfo
        // Picks the first renderer whose type matches, or null when none does or track info is not
        // mapped yet.
        return mappedTrackInfo?.let { (0 until it.rendererCount).firstOrNull { i -> it.getRendererType(i) == exoType } }
    }
}
