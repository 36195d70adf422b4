package com.veltavo.player.tracks.audio

import com.veltavo.player.cast.data.CastTrack
import com.veltavo.player.cast.interactor.CastInteractor
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamInfoPeriodTrackAudio
import com.veltavo.player.common.models.StreamInfoPeriodTrackAudioType as AudioType
import com.veltavo.player.common.models.StreamInfoPeriodTrackDefaultAudio
import com.veltavo.player.exoplayer.LanguageMapper
import com.veltavo.player.exoplayer.TracksChangedSource
import com.veltavo.player.pref.TrackPreferences
import com.veltavo.player.tracks.BaseTrackManager
import com.veltavo.player.tracks.Track
import com.veltavo.player.tracks.TrackChange
import com.veltavo.player.tracks.InternalTrackManager
import com.veltavo.player.tracks.TrackSelectionController
import com.veltavo.player.tracks.TrackSelectionStrategy
import com.veltavo.player.tracks.toAudioTrackType
import com.veltavo.player.tracks.toCastRole
import com.veltavo.player.utils.log.PlayerLogger
import io.reactivex.Observable

/**
 * Audio track manager that keeps the track list and selection in step across local playback and
 * cast, and records user picks as audio preferences.
 */
internal class AudioTrackManager(
    exoTrackReporterContract: TracksChangedSource,
    private val castInteractor: CastInteractor,
    private val exoPlayerTrackSelector: TrackSelectionController,
    trackSelector: TrackSelectionStrategy,
    eventConsumer: PlayerEventObservables,
    exoPlayerTrackLanguageStore: LanguageMapper,
    private val trackPreferences: TrackPreferences
) : BaseTrackManager(
    type = Track.TrackType.AUDIO,
    exoTrackReporterContract = exoTrackReporterContract,
    castInteractor = castInteractor,
    trackSelector = trackSelector,
    trackSelectorWrapper = exoPlayerTrackSelector,
    eventConsumer = eventConsumer,
    exoPlayerTrackLanguageStore= exoPlayerTrackLanguageStore,
    playerUserPreferenceManager = trackPreferences
) {
    override val userPreferenceManager: TrackPreferences
        get() = trackPreferences

    override fun observeSelectedCastTrack(): Observable<CastTrack> {
        return castInteractor.observeCurrentAudioTrack
    }

    override fun observeCastTracks(): Observable<List<CastTrack>>  {
        return castInteractor.observeAvailableAudioTracks
    }

    /**
     * Reads the audio section of the stored preferences on every call; a missing audio section
     * yields no preferred languages.
     */
    override fun getPreferredLanguages() : List<String> =
        userPreferenceManager.buildPreferencesData().audio?.languages ?: emptyList()

    /**
     * A missing audio section counts as accessibility not preferred.
     */
    override fun getIsAccessibilityEnabled() : Boolean =
        userPreferenceManager.buildPreferencesData().audio?.isAccessibilityPreferred ?: false

    /**
     * Audio always requires a selection, so there is no "off" state as there may be for text.
     */
    override fun getIsSelectionRequired(): Boolean = true

    /**
     * Creates a new [BaseTrackManager.StreamInfoPeriod] instance containing the track information from a
     * [StreamInfo] period object.
     *
     * @param streamInfoPeriod The underlying StreamInfo object that defines the track information.
     */
    override fun createStreamInfoPeriod(streamInfoPeriod: StreamInfo.Period) = BaseTrackManager.StreamInfoPeriod(
        startPositionMs = streamInfoPeriod.start,
        endPositionMs = streamInfoPeriod.duration + streamInfoPeriod.start,
        defaultTrack = streamInfoPeriod.defaultAudioTrack?.toDefaultTrack(),
        tracks = streamInfoPeriod.audioTracks.map { it.toTrack() }.toSet()
    )

    override fun createTrack(
        language: String,
        label: String,
        hasAccessibilityFeatures: Boolean
    ) : Track.AudioTrack {
        return Track.AudioTrack(
            language = language,
            label = label,
            audioRole = toAudioTrackType(hasAccessibilityFeatures)
        )
    }

    /**
     * While casting, local initialization is skipped entirely; the cast observables supply tracks
     * and selection instead.
     */
    override fun initialize(useHlsManifestLabels: Boolean) {
        if (initialized) return
        super.initialize(useHlsManifestLabels)
    }

    /**
     * Handle track selection by changing to the track with the given [id]
     *
     * @param id The id of the track to select.
     * @param isUserSelection Whether this track was selected by the user, or not.
     */
    override fun selectTrack(id: String?, isUserSelection: Boolean) {
        PlayerLogger.debug("AudioTrackManager - Selecting track with id $id, isUserSelection $isUserSelection")

        // A null track list or an unknown id both end in a silent return, with nothing emitted or
        // persisted.
        val track = tracksSubject.value?.find { it.id == id }

        //if we cannot find the track, do nothing.
        track ?: return

        // Observers are notified before preferences are stored or the player is switched, so they
        // see the change even if mode is neither local nor cast.
        selectedTrackSubject.onNext(TrackChange(track, isUserSelection))

        // Only user choices update stored preferences and the preferred track; automatic
        // selections leave them untouched.
        if (isUserSelection) {
            // The cast is safe only while state tracks are built as audio tracks by this manager.
            userPreferenceManager.updateAudioTrackPreference(track as Track.AudioTrack)
            trackSelector.setPreferredTrack(type, track)
        }

        // Any mode other than local or cast performs no player switch, but the emission and
        // preference update above still happen.
        when (mode) {
            InternalTrackManager.Mode.LOCAL -> selectLocalTrack(track)
            InternalTrackManager.Mode.CAST -> selectCastTrack(track)
            else -> {/* nothing to do */}
        }
    }

    /**
     * Performs an audio track selection on the cast player.
     *
     * @param track The track to select.
     */
    private fun selectCastTrack(track: Track) {
        castInteractor.setAudioTrack(track.language, track.toCastRole())
    }

    /**
     * Performs an audio track selection on the local ExoPlayer instance.
     *
     * @param track The track to select.
     */
    private fun selectLocalTrack(track: Track) {
        exoPlayerTrackSelector.selectAudioTrack(track as Track.AudioTrack)
    }

    /**
     * Maps a stream info audio type to a [Track.AudioRole].
     */
    private fun AudioType.mapAudioType() = when (this) {
        // Program and original audio both map to the original role, so they are indistinguishable
        // once converted.
        AudioType.PROGRAM -> Track.AudioRole.ORIGINAL
        AudioType.ORIGINAL -> Track.AudioRole.ORIGINAL
        AudioType.DESCRIPTIVE -> Track.AudioRole.DESCRIPTIVE_AUDIO
    }

    /**
     * Converts a stream information audio object to an instance of [Track.AudioTrack].
     *
     * @receiver The [StreamInfo]'s [StreamInfo.Period.Track.Audio] object.
     * @return The corresponding [Track.AudioTrack] instance.
     */
    private fun StreamInfoPeriodTrackAudio.toTrack() = Track.AudioTrack(
        language = language,
        label = displayName,
        audioRole =type.mapAudioType(),
        forcedTextLanguage = forcedTextLanguage
    )

    /**
     * Converts a stream information default audio object to an instance of [Track.AudioTrack].
     *
     * @receiver The [StreamInfo]'s [StreamInfo.Period.Track.DefaultAudio] object.
     * @return The corresponding [Track.AudioTrack] instance.
     */
    private fun StreamInfoPeriodTrackDefaultAudio.toDefaultTrack() = Track.AudioTrack(
        language = language,
        label = "default",
        audioRole = type.mapAudioType()
    )
}
