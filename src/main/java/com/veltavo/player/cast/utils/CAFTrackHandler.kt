/*
 * Exposes the text or audio tracks (chosen by trackType) of the current Cast session's media as
 * CastTrack lists and a selected track, and switches the active track on request. Construction
 * runs start(), which takes an initial snapshot and subscribes to receiver events: metadata
 * updates rebuild the track list when the filtered MediaTrack list changes, status updates
 * re-derive the selection when the active ids change, and Loading resets both publishers. Client
 * state is read fresh through getters on every access. lastFilteredTracks and lastActiveTracks
 * keep the previous snapshots for change detection.
 */
package com.veltavo.player.cast.utils

import com.veltavo.player.cast.CastEventsCoordinator
import com.veltavo.player.cast.data.CastTrack
import com.veltavo.player.cast.data.CastTrack.Role
import com.veltavo.player.cast.receiver.RemotePlayerEvent
import com.veltavo.player.cast.receiver.RemotePlayerStatus
import com.veltavo.player.cast.receiver.RemotePlayerStatusHandler
import com.veltavo.player.cast.utils.log.CLogger
import com.google.android.gms.cast.MediaTrack
import extensions.isNotNullOrEmpty
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.BehaviorSubject
import java.util.Locale

/**
 * Controls track analysis for the subtitles and alternate language audio tracks.
 */
@Suppress("StringLiteralDuplication")
internal class CAFTrackHandler(
    private val sessionManager: SessionManager,
    private val castEventsCoordinator: CastEventsCoordinator,
    private val statusHandler: RemotePlayerStatusHandler,
    private val schedulerProvider: SchedulerProvider,
    private val trackType: TrackType
): TrackHandlerBase {

    private val logTag = CAFTrackHandler::class.java.simpleName

    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    /**
     * Set through setLastSelectedTrack and by the selectedTrackPublisher subscription in start(),
     * which ignores NONE, so it keeps the last real choice across NONE emissions.
     */
    private var lastSelectedTrack: CastTrack = CastTrack.NONE

    override fun setLastSelectedTrack(lastSelectedTrack: CastTrack) {
        this.lastSelectedTrack = lastSelectedTrack
    }

    /**
     * Snapshots compared with fresh getter values to spot changes; lastFilteredTracks is reset to
     * empty on Loading or a failed update so the next metadata event rebuilds.
     */
    private var lastFilteredTracks: List<MediaTrack> = emptyList()
    private var lastActiveTracks: LongArray = longArrayOf()

    /**
     * BehaviorSubjects replay their latest value to new subscribers; resolveCastTrack and
     * onStatusUpdated read tracksPublisher.value directly.
     */
    override val tracksPublisher: BehaviorSubject<List<CastTrack>> = BehaviorSubject.create()
    override val selectedTrackPublisher: BehaviorSubject<CastTrack> = BehaviorSubject.create()

    /**
     * CEA-608/708 content types count as closed captions even when subtype and roles say nothing.
     */
    private fun MediaTrack.isCaptionContentType(): Boolean =
        this.contentType == "application/cea-608" || this.contentType == "application/cea-708"

    /**
     * Keeps active ids of other track kinds, drops every id of this handler's kind, then adds the
     * matched id. Example: active [1, 5], this kind's ids [5, 6], match 6 gives [1, 6]; with no
     * match it gives [1], turning this kind off.
     */
    private fun changeTrack(languageCode: String?, role: Role) {
        activeTracks
                .filter { filteredMediaTracks.map { it.id }.contains(it).not() }
                .plus(resolveMediaTrack(languageCode, role)?.id)
                .filterNotNull()
                .toLongArray()
                .also {
                    // With no session the client is null and nothing is sent, yet the selection
                    // below is still published.
                    client?.setActiveMediaTracks(it)
                }

        // Published at once, without waiting for the receiver; onStatusUpdated later re-derives it
        // from the actual active ids.
        selectedTrackPublisher.onNext(resolveCastTrack(languageCode, role) ?: CastTrack.NONE)
    }

    private fun filterMediaTracks(mediaTrack: MediaTrack): Boolean =
        when (trackType) {
            TrackType.TEXT_TRACK_TYPE -> {
                (mediaTrack.type == MediaTrack.TYPE_TEXT)
            }
            TrackType.AUDIO_TRACK_TYPE -> {
                (mediaTrack.type == MediaTrack.TYPE_AUDIO)
            }
        }

    /**
     * Caption checks come first, so a track carrying both caption and forced roles is
     * CLOSED_CAPTION.
     */
    private fun MediaTrack.getTextTrackRole(): Role =
        this.let {
            when {
                it.subtype == MediaTrack.SUBTYPE_CAPTIONS ||
                    it.isCaptionContentType() ||
                    it.roles?.contains(MediaTrack.ROLE_CAPTION) == true -> {
                    Role.CLOSED_CAPTION
                }
                it.roles?.contains(MediaTrack.ROLE_FORCED_SUBTITLE) == true -> {
                    Role.FORCED
                }
                else -> {
                    Role.SUBTITLE
                }
            }
        }

    /**
     * A descriptions subtype or an alternate or description role marks descriptive audio; anything
     * else is ORIGINAL.
     */
    private fun MediaTrack.getAudioTrackRole(): Role =
        this.let {
            when {
                it.subtype == MediaTrack.SUBTYPE_DESCRIPTIONS ||
                    it.roles?.contains(MediaTrack.ROLE_ALTERNATE) == true ||
                    it.roles?.contains(MediaTrack.ROLE_DESCRIPTION) == true -> {
                    Role.DESCRIPTIVE_AUDIO
                }
                else -> {
                    Role.ORIGINAL
                }
            }
        }

    private fun getTrackRole(trackType: TrackType, mediaTrack: MediaTrack): Role =
        when (trackType) {
            TrackType.TEXT_TRACK_TYPE -> {
                mediaTrack.getTextTrackRole()
            }
            TrackType.AUDIO_TRACK_TYPE -> {
                mediaTrack.getAudioTrackRole()
            }
        }

    /**
     * Tracks with no language are dropped, so they can never be listed or selected; a missing name
     * falls back to the language's own display name.
     */
    private fun getTracks(mediaTracks: List<MediaTrack>): List<CastTrack> =
        mediaTracks
            .filter { it.language.isNotNullOrEmpty() }
            .map { mediaTrack ->
                CastTrack(
                    (mediaTrack.language ?: ""),
                    mediaTrack.name ?: getLanguageName(mediaTrack.language ?: ""),
                    getTrackRole(trackType, mediaTrack)
                )
            }

    /**
     * Placed after compositeDisposable and the publishers so they are initialized before start()
     * uses them; the properties declared below are getters with no backing fields.
     */
    init {
        start()
    }

    /**
     * Language must match as an exact string, and the role is recomputed from the MediaTrack
     * rather than read from a CastTrack.
     */
    private fun verifyTextMediaTrack(mediaTrack: MediaTrack, languageCode: String?, role: Role): Boolean =
        (mediaTrack.language == languageCode) && (role == mediaTrack.getTextTrackRole())

    private fun verifyAudioMediaTrack(mediaTrack: MediaTrack, languageCode: String?, role: Role): Boolean =
        (mediaTrack.language == languageCode) && (role == mediaTrack.getAudioTrackRole())

    private fun MediaTrack.verifyMediaTrack(languageCode: String?, role: Role): Boolean =
        when (trackType) {
            TrackType.TEXT_TRACK_TYPE -> {
                verifyTextMediaTrack(this, languageCode, role)
            }
            TrackType.AUDIO_TRACK_TYPE -> {
                verifyAudioMediaTrack(this, languageCode, role)
            }
        }

    private fun onError(throwable: Throwable) {
        CLogger.e(logTag, throwable)
    }

    /**
     * Compares lists by equality, so an unchanged track list republishes nothing; on any exception
     * the snapshot is cleared so the next update retries.
     */
    private fun onMetadataUpdated() {
        try {
            if (lastFilteredTracks != filteredMediaTracks) {
                updateTracks()
            }
        } catch (ex: Throwable) {
            lastFilteredTracks = emptyList()
            CLogger.d(ex)
        }
    }

    private fun onStatusUpdated() {
        CLogger.d("CAFTrackHandler [CAST] Receiver status updated")

        // Compares array contents, not references, since the getter builds a new array on each
        // read.
        if (!lastActiveTracks.contentEquals(activeTracks)) {
            CLogger.d("CAFTrackHandler [CAST] Active tracks changed from [${lastActiveTracks.joinToString()}] to [${activeTracks.joinToString()}]")

            lastActiveTracks = activeTracks

            // Picks the published track whose language and role match the single active track of
            // this kind; NONE when zero or several of this kind are active.
            selectedTrackPublisher.onNext(
                (tracksPublisher.value ?: emptyList())
                    .firstOrNull { castTrack ->
                        activeFilteredTrack?.verifyMediaTrack(castTrack.languageCode, castTrack.role) == true
                    } ?: CastTrack.NONE
            )
        }
    }

    private fun start() {
        // Disposes earlier subscriptions so a repeated start() does not subscribe twice.
        clear()

        // Covers a session that already has media loaded before any event arrives.
        onMetadataUpdated()

        statusHandler
            .observeMetadataEvents()
            .filter { it is RemotePlayerStatus.MetadataUpdated }
            .subscribeBy(
                onError = ::onError,
                onNext = { onMetadataUpdated() }
            ).addTo(compositeDisposable)

        statusHandler
            .observeMetadataEvents()
            .filter { it is RemotePlayerStatus.StatusUpdated }
            .subscribeBy(
                onError = ::onError,
                onNext = { onStatusUpdated() }
            ).addTo(compositeDisposable)

        statusHandler
                .observe()
                .filter { it is RemotePlayerEvent.Loading }
                .subscribe {
                    tracksPublisher.onNext(emptyList())
                    selectedTrackPublisher.onNext(CastTrack.NONE)
                    // Clearing the snapshot makes the next metadata update republish even if the
                    // new media has identical tracks.
                    lastFilteredTracks = emptyList()
                }.addTo(compositeDisposable)

        selectedTrackPublisher
            .subscribe { castTrack ->
                if (castTrack != CastTrack.NONE) {
                    lastSelectedTrack = castTrack
                }
            }.addTo(compositeDisposable)
    }

    private fun updateTracks() {
        lastFilteredTracks = filteredMediaTracks

        val tracks = getTracks(filteredMediaTracks)

        // singleOrNull yields no selection if two published tracks share language and role.
        val activeTrack = tracks.singleOrNull { activeFilteredTrack?.verifyMediaTrack(it.languageCode, it.role) == true }

        tracksPublisher.onNext(tracks)
        selectedTrackPublisher.onNext(activeTrack ?: CastTrack.NONE)
    }

    override fun clear() {
        // clear(), unlike dispose(), leaves the container usable for later subscriptions.
        compositeDisposable.clear()
    }

    // Returns empty results if the Media Client has not yet been initialized (lazily)
    internal val client: RemoteMediaClient?
        get() = sessionManager.currentCastSession?.remoteMediaClient

    // Returns empty results if the Media Client has not yet been initialized (lazily)
    internal val filteredMediaTracks: List<MediaTrack>
        get() = try {
            // An IllegalStateException from the client is treated the same as having no tracks.
            client?.mediaInfo?.mediaTracks?.filter { filterMediaTracks(it) } ?: emptyList()
        } catch (ex: IllegalStateException) {
            emptyList()
        }

    // Returns an empty array if the Media Client has not yet been initialized (lazily)
    internal val activeTracks: LongArray
        get() = try {
            client?.mediaStatus?.activeTrackIds ?: longArrayOf()
        } catch (ex: IllegalStateException) {
            longArrayOf()
        }

    // Gets the name of the language in that language itself, as reported by the Java locale API.
    // @param languageCode the standard BCP-47 language code to translate
    // @return the display name of the language supplied by Java's Locale API
    internal fun getLanguageName(languageCode: String): String {
        // Example: "fr" gives "français", then lowercase, then "Français"; "pt-BR" gives
        // "português (Brasil)", which becomes "Português (brasil)" because the whole string is
        // lowercased first.
        val locale = Locale.forLanguageTag(languageCode)
        return locale
            .getDisplayName(locale)
            .lowercase(Locale.getDefault())
            .replaceFirstChar { if (it.isLowerCase())
                it.titlecase(Locale.getDefault())
            else
                it
                .toString()
            } // Ensures the first letter is capitalized
    }

    internal fun resolveCastTrack(languageCode: String?, role: Role): CastTrack? {
        // Null when no published track matches or when several do.
        return tracksPublisher.value?.singleOrNull { castTrack ->
            (castTrack.languageCode == languageCode) && (castTrack.role == role)
        }
    }

    internal fun resolveMediaTrack(languageCode: String?, role: Role): MediaTrack? {
        return filteredMediaTracks.singleOrNull { mediaTrack ->
            mediaTrack.verifyMediaTrack(languageCode, role)
        }
    }

    /**
     * Null when none or more than one track of this kind is active.
     */
    internal val activeFilteredTrack: MediaTrack?
        get() = filteredMediaTracks.singleOrNull { activeTracks.contains(it.id) }

    // Sets the active language/role of the track.
    // @param languageCode BCP-47 language code the track needs to match
    // @param role track role the track needs to match
    override fun setActiveTrack(languageCode: String?, role: Role) {
        CLogger.d("CAFTrackHandler setActiveTrack languageCode=$languageCode role=$role")

        // If tracks are already known the change applies immediately; otherwise it is deferred.
        if (filteredMediaTracks.isNotEmpty()) {
            changeTrack(languageCode, role)
            return
        }

        // Waits for the first cast event at which tracks exist, applies the change once on the
        // main thread, and is cancelled by clear() because it lives in compositeDisposable.
        castEventsCoordinator
            .observeCastEvents()
            .filter { filteredMediaTracks.isNotEmpty() }
            .take(1)
            .observeOn(schedulerProvider.mainThread())
            .subscribeBy(
                onError = ::onError,
                onNext = { changeTrack(languageCode, role) }
            ).addTo(compositeDisposable)
    }

    companion object
}
