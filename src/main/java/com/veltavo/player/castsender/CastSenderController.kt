package com.veltavo.player.castsender

import android.content.Context
import androidx.mediarouter.app.MediaRouteButton
import com.veltavo.player.cast.CastEventConsumer
import com.veltavo.player.cast.CastInitializer
import com.veltavo.player.cast.RemotePlayer
import com.veltavo.player.cast.data.CastConnectionMetadata
import com.veltavo.player.cast.data.CastContentData
import com.veltavo.player.cast.interactor.CastInteractor
import com.veltavo.player.cast.utils.log.CLogger
import com.veltavo.player.common.events.OverlayEventConsumer
import com.veltavo.player.common.events.PlayerEventConsumer
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.PlaybackPosition
import com.veltavo.player.common.models.PlaybackPosition.ContentPlaybackPosition
import com.veltavo.player.common.userpreferences.PlayerUserPreferencesData
import com.veltavo.player.tracks.TrackSelectionCallback

/**
 * Entry point for Chromecast integration on sender's side and causes the actual cast playback.
 *
 * @param config configuration of Chromecast integration
 * @param context Android context
 */
class CastSenderController(private val config: CastConnectionMetadata, context: Context) :
    RemotePlayer {

    /**
     * The application context is kept so that the controller holds no reference to a shorter-lived
     * Activity.
     */
    private val applicationContext = context.applicationContext
    /**
     * These fields stay unset until init() runs, so calling any other method first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var castInteractor: CastInteractor
    private lateinit var remotePlayerEvents: RemotePlayerEventBus
    private lateinit var castTrackControls: CastTrackControls
    private lateinit var stubPlayerEventBus: StubPlayerEventBus
    private var contentMetadata: ContentMetadata? = null
    private var playerUserPreferencesData: PlayerUserPreferencesData? = null

    private fun attachCastInteractorInstance() {
        castInteractor = CastInteractor.instance
        remotePlayerEvents = RemotePlayerEventBus(castInteractor)
        castTrackControls = CastTrackControls(castInteractor, remotePlayerEvents)
        stubPlayerEventBus = StubPlayerEventBus()
    }

    /**
     * Cleanup method, to be called when this remote player's instance should be destroyed.
     */
    override fun destroy() {
        // Disposes the event and track subscriptions; the shared CastInteractor itself is left
        // running.
        remotePlayerEvents.destroy()
        castTrackControls.destroy()
    }

    /**
     * Initializes the Chromecast integration.
     *
     * @param receiverId Cast receiver application ID
     * @param useCustomMessagingForTrackManagement flag passed on to the cast interactor's initialization
     */
    override fun init(receiverId: String, useCustomMessagingForTrackManagement: Boolean) {
        // The receiver ID is set before cast initialization, so the options provider can read it
        // when the cast framework starts.
        CastSenderOptionsProvider.setReceiverId(receiverId)

        CastInitializer.CastSenderControllerInit.init(applicationContext)
        // The event buses and track controls are built around the shared CastInteractor instance,
        // so it is fetched only after the framework is initialized.
        attachCastInteractorInstance()

        // The interactor is initialized last, because it needs the config and the objects attached
        // just above.
        castInteractor.initialize(config, useCustomMessagingForTrackManagement)
    }

    /**
     * Returns the CastEventConsumer to listen for cast events.
     *
     * @return CastEventConsumer
     */
    override fun getCastEvents(): CastEventConsumer = remotePlayerEvents

    /**
     * Returns the PlayerEventConsumer interface to listen for player events
     */
    override fun getEvents(): PlayerEventConsumer = stubPlayerEventBus

    /**
     * Returns OverlayEventConsumer interface to listen to overlay events
     */
    override fun getOverlayEvents(): OverlayEventConsumer = stubPlayerEventBus

    /**
     * Returns the track controls used to select cast audio and text tracks.
     *
     * @return TrackSelectionCallback
     */
    override fun getTrackControls(): TrackSelectionCallback = castTrackControls

    /**
     * Cast media controls
     */
    override fun play() = castInteractor.playCast()
    override fun pause() = castInteractor.pauseCast()
    override fun stop() = castInteractor.stopCast()
    override fun isCasting(): Boolean = castInteractor.isCasting()

    override fun reload() {
        // Does nothing until load() has stored metadata. Current user preferences are mapped
        // again, so changes made since load() are applied.
        contentMetadata?.let {
            val contentData = contentMetadataMapper(it, playerUserPreferencesData)
            castInteractor.load(contentData)
        }
    }

    /**
     * Prepares Chromecast with the Media object used to define the content to be played.
     *
     * @param contentMetadata representation of the media
     * @param autoPlay not used by this implementation
     */
    override fun load(contentMetadata: ContentMetadata, autoPlay: Boolean) {
        CLogger.d("CastSenderController $this : load contentMetadata: $contentMetadata")
        // Kept so that reload() can resend the same content later.
        this.contentMetadata = contentMetadata
        remotePlayerEvents.updateContentMetadata(contentMetadata)
        // Preferences are whatever updatePlayerUserPreferencesData last set, or null if it was
        // never called.
        contentMetadataMapper(contentMetadata, playerUserPreferencesData).let {
            castInteractor.load(it)
        }
    }

    /**
     * Seeks to given playback position.
     *
     * @param position position to seek to
     */
    override fun seek(position: PlaybackPosition) {
        // Positions other than ContentPlaybackPosition are ignored.
        when (position) {
            is ContentPlaybackPosition -> {
                val ms = position.positionMs
                castInteractor.seekCastTo(ms)
            }
            else -> Unit
        }
    }

    /**
     * Skips the given duration in milliseconds from the last reported position.
     *
     * @param skipDurationMs duration to skip in milliseconds
     */
    override fun skip(skipDurationMs: Long) {
        // Skipping is relative to the last reported position, so it can lag the receiver. For
        // example, 60000 ms reported plus a 10000 ms skip seeks to 70000 ms. A negative duration
        // seeks backwards.
        castInteractor.seekCastTo(remotePlayerEvents.lastReportedPositionMs + skipDurationMs)
    }

    override fun skipStart(skipDurationMs: Long) {
        // no-op
    }

    override fun skipStop(cancelled: Boolean) {
        // no-op
    }

    /**
     * Updates current user preferences for playback
     * @param playerUserPreferencesData current user preferences for playback
     */
    override fun updatePlayerUserPreferencesData(playerUserPreferencesData: PlayerUserPreferencesData) {
        // Only stored here; it takes effect on the next load() or reload().
        this.playerUserPreferencesData = playerUserPreferencesData
    }

    override fun setPictureInPictureModeEnabled(isPipOn: Boolean) {
        // not supported
    }

    fun setupCastButton(button: MediaRouteButton) {
        castInteractor.setupCastButtonView(button)
    }
}
