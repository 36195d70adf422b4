/*
 * Manages caption selection for local and cast playback on top of BaseTrackManager. It turns
 * stream-info text entries into Track.TextTrack values and sends each selection to the local track
 * selector or the cast interactor, depending on mode. Each track list from tracksSubject is passed
 * to SubtitleTrack. In local mode, forced-track changes from SubtitleTrack come back through
 * selectTrack, so a forced track fills an empty selection or replaces a forced one. Forced tracks
 * are never stored as the user's preference.
 */
package com.veltavo.player.tracks.text

import com.veltavo.player.cast.data.CastTrack
import com.veltavo.player.cast.interactor.CastInteractor
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.exoplayer.LanguageMapper
import com.veltavo.player.exoplayer.TracksChangedSource
import com.veltavo.player.pref.TrackPreferences
import com.veltavo.player.tracks.BaseTrackManager
import com.veltavo.player.tracks.Track
import com.veltavo.player.tracks.TrackChange
import com.veltavo.player.tracks.InternalTrackManager
import com.veltavo.player.tracks.TrackSelectionController
import com.veltavo.player.tracks.TrackSelectionStrategy
import com.veltavo.player.tracks.getRoleEnum
import com.veltavo.player.tracks.toCastRole
import com.veltavo.player.tracks.toTextTrackType
import com.veltavo.player.utils.log.PlayerLogger
import io.reactivex.rxkotlin.addTo

internal class TextTrack(
    exoTrackReporterContract: TracksChangedSource,
    private val castInteractor: CastInteractor,
    private val exoPlayerTrackSelector: TrackSelectionController,
    trackSelector: TrackSelectionStrategy,
    eventConsumer: PlayerEventObservables,
    private val subtitleTrack: SubtitleTrack,
    exoPlayerTrackLanguageStore: LanguageMapper,
    private val trackPreferences: TrackPreferences
) : BaseTrackManager(
    Track.TrackType.CAPTION,
    exoTrackReporterContract,
    castInteractor,
    trackSelector,
    exoPlayerTrackSelector,
    eventConsumer,
    exoPlayerTrackLanguageStore,
    trackPreferences
) {

    override val userPreferenceManager
        get() = trackPreferences

    private fun Track.setCastCaptionTrack() =
        castInteractor.setCaptionTrack(language, toCastRole())

    private fun Track.selectLocalTextTrack() {
        // The cast throws for any non-text track. Tunneling is switched on here and off again in
        // deselectTrack.
        exoPlayerTrackSelector.selectTextTrack(this as Track.TextTrack)
        exoPlayerTrackSelector.setTunnelingEnabled(true)
    }

    /**
     * True when captions are off and a forced track is available, for example after switching to
     * audio whose language has a forced track.
     */
    private fun isForcedTrackPending(forcedTrack: Track?) =
        selectedTrackSubject.value?.track == null && forcedTrack != null

    /**
     * Only a forced selection is ever replaced, and only by another forced track or by null; a
     * regular subtitle choice is left alone. For example, with forced "en" selected, a change to
     * French audio that has forced "fr" returns true. A change to a language with no forced track
     * sends null, and selectTrack then finds localForcedTrack null and deselects.
     */
    private fun isForcedReplacement(forcedTrack: Track?): Boolean {
        val captionTrack = selectedTrackSubject.value?.track

        return if (captionTrack != null) {
            val captionCurrentRole = selectedTrackSubject.value?.track?.getRoleEnum()
            val captionForcedRole = forcedTrack?.getRoleEnum()

            (captionCurrentRole == Track.CaptionRole.FORCED
                && (forcedTrack == null || captionForcedRole == Track.CaptionRole.FORCED)) &&
                selectedTrackSubject.value?.track != forcedTrack
        } else {
            false
        }
    }

    /**
     * The when lists every TextType, so adding a value to that enum stops compilation until it is
     * mapped here.
     */
    private fun com.veltavo.player.common.models.TextType.toCaptionRole(): Track.CaptionRole =
        when (this) {
            com.veltavo.player.common.models.TextType.FORCED -> Track.CaptionRole.FORCED
            com.veltavo.player.common.models.TextType.SUBTITLES_BURNED -> Track.CaptionRole.SUBTITLE_BURNED
            com.veltavo.player.common.models.TextType.SUBTITLES -> Track.CaptionRole.SUBTITLE
            com.veltavo.player.common.models.TextType.SDH -> Track.CaptionRole.SDH
            com.veltavo.player.common.models.TextType.CLOSED_CAPTIONS -> Track.CaptionRole.CLOSED_CAPTION
        }

    private fun com.veltavo.player.common.models.DefaultText.toDefaultTextTrack(): Track.TextTrack =
        Track.TextTrack(
            language,
            "default",
            type.toCaptionRole()
        )

    private fun com.veltavo.player.common.models.Text.toTextTrack(): Track.TextTrack =
        Track.TextTrack(
            language,
            displayName,
            type.toCaptionRole()
        )

    internal val localForcedTrack: Track?
        get() = if (mode == InternalTrackManager.Mode.CAST) {
            null
        } else {
            subtitleTrack.currentForcedTrack
        }

    override fun getPreferredLanguages() =
        userPreferenceManager.buildPreferencesData().text?.languages ?: emptyList()

    override fun getIsAccessibilityEnabled() =
        userPreferenceManager.buildPreferencesData().text?.isAccessibilityPreferred ?: false

    override fun getIsSelectionRequired() =
        userPreferenceManager.buildPreferencesData().text?.enabled ?: false

    override fun observeSelectedCastTrack() =
        castInteractor.observeSelectedCaptionTrack

    override fun observeCastTracks() =
        castInteractor.observeAvailableCaptionTracks

    override fun createStreamInfoPeriod(streamInfoPeriod: StreamInfo.Period) =
        StreamInfoPeriod(
            streamInfoPeriod.start,
            streamInfoPeriod.start + streamInfoPeriod.duration,
            streamInfoPeriod.defaultTextTrack?.toDefaultTextTrack(),
            streamInfoPeriod.textTracks?.map { it.toTextTrack() }?.toSet()
        )

    override fun initialize(useHlsManifestLabels: Boolean) {
        // Repeated calls after the first do nothing.
        if (!initialized) super.initialize(useHlsManifestLabels)
    }

    override fun createTrack(
        language: String,
        label: String,
        hasAccessibilityFeatures: Boolean
    ) = Track.TextTrack(
        language,
        label,
        toTextTrackType(hasAccessibilityFeatures)
    )

    override fun deselectTrack(isUserSelection: Boolean) {
        selectedTrackSubject.onNext(TrackChange(null, isUserSelection))
        // Only a user deselection clears the stored preference. Other modes just publish the null
        // selection.
        if (isUserSelection) userPreferenceManager.updateTextTrackPreference(null)
        when (mode) {
            InternalTrackManager.Mode.LOCAL -> exoPlayerTrackSelector.setTunnelingEnabled(false)
            InternalTrackManager.Mode.CAST -> castInteractor.setCaptionTrack(null, CastTrack.Role.NONE)
            else -> {}
        }
    }

    override fun selectTrack(id: String?, isUserSelection: Boolean) {
        PlayerLogger.debug("TextTrackManager - Selecting track with id $id, isUserSelection $isUserSelection")
        val track = id?.let { trackId ->
            tracksSubject.value?.firstOrNull { it.id == trackId }
        } ?: localForcedTrack
        if (track == null) {
            deselectTrack(isUserSelection)
            return
        }

        // A forced track clears the selection first and is never stored as the user's preference.
        if (track.getRoleEnum() == Track.CaptionRole.FORCED) {
            // Subscribers see a deselection and then the forced track, always marked as not
            // user-chosen. A user who picks it clears both preference stores.
            selectedTrackSubject.onNext(TrackChange(null, isUserSelection))
            selectedTrackSubject.onNext(TrackChange(track, false))
            if (isUserSelection) {
                userPreferenceManager.updateTextTrackPreference(null)
                trackSelector.setPreferredTrack(type, null)
            }
        } else {
            selectedTrackSubject.onNext(TrackChange(track, isUserSelection))
            if (isUserSelection) {
                // A non-forced user choice is saved as both the text preference and the preferred
                // track for this type.
                userPreferenceManager.updateTextTrackPreference(track as Track.TextTrack)
                trackSelector.setPreferredTrack(type, track)
            }
        }

        when (mode) {
            InternalTrackManager.Mode.LOCAL -> track.selectLocalTextTrack()
            InternalTrackManager.Mode.CAST -> track.setCastCaptionTrack()
            else -> {}
        }
    }

    init {
        // Forced changes are applied only in local mode and only when one of the two checks above
        // allows them. They pass isUserSelection false, so preferences stay untouched.
        subtitleTrack.observable
            .filter { mode == InternalTrackManager.Mode.LOCAL }
            .filter { isForcedReplacement(it.track) || isForcedTrackPending(it.track) }
            .subscribe { selectTrack(it.track?.id, false) }
            .addTo(generalSubscriptions)
        // Every new track list refreshes SubtitleTrack's forced list, which can emit a forced
        // change and so feed back into selectTrack through the subscription above.
        @Suppress("UNCHECKED_CAST")
        tracksSubject.subscribe { subtitleTrack.setTracks(it as List<Track.TextTrack>) }.addTo(generalSubscriptions)
    }
}
