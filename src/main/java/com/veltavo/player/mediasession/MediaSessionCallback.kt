package com.veltavo.player.mediasession

import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import androidx.media3.common.ForwardingPlayer
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.session.MediaSession
import androidx.media3.session.SessionCommands
import com.veltavo.player.automotive.AutomotiveRestrictionProvider
import com.veltavo.player.common.core.SeekInitiator
import com.veltavo.player.common.core.SeekRequest
import com.veltavo.player.common.events.PlaybackCommand
import com.veltavo.player.common.models.MediaItem
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.common.models.isDVREnabled
import com.veltavo.player.config.PlaybackConfig
import com.veltavo.player.events.PlayerEventListener
import com.veltavo.player.exoplayer.SeekRequestRelay
import com.veltavo.player.extension.isTelevision
import com.veltavo.player.mediasession.metadata.MediaSessionMetadataMapper
import com.veltavo.player.timeline.CastAwarePositionConverter
import com.veltavo.player.utils.log.PlayerLogger

/**
 * Handles the creation, configuration, and lifecycle management of the Android [MediaSession].
 *
 * It wraps the local [Player] with a [ForwardingPlayer] to intercept commands coming from
 * MediaSession clients, converting positions to content times and publishing the matching
 * [PlaybackCommand]s.
 *
 * It also integrates with [AutomotiveRestrictionProvider] to dynamically restrict the available
 * commands while video is restricted on Android Automotive.
 */
internal class MediaSessionCallback(
    private val mediaSessionProvider: MediaSessionFactory,
    private val playerTimeConversionUtil: CastAwarePositionConverter,
    private val metadataMapper: MediaSessionMetadataMapper,
    private val eventPublisher: PlayerEventListener,
    private val playerConfig: PlaybackConfig,
    private val automotiveVideoRestrictionProvider: AutomotiveRestrictionProvider,
    private val context: Context
) : MediaSession.Callback {

    /**
     * Null until setupSession runs, and set back to null by releaseSession.
     */
    private var mediaSession: MediaSession? = null
    /**
     * Null until the first setupSession; while null, onConnect and the wrapped player fall back to
     * the default commands.
     */
    private var availableCommands: Player.Commands? = null
    /**
     * Read by resolveAvailableCommands for Channel streams, so setupSession must assign it before
     * resolving commands.
     */
    private var isDvrEnabled: Boolean = true

    // Suppress required due to deprecation of Bundle.getParcelable(String)
    @Suppress("DEPRECATION")
    override fun onMediaButtonEvent(
        session: MediaSession,
        controllerInfo: MediaSession.ControllerInfo,
        intent: Intent
    ): Boolean {
        // A missing extra or key event gives a null key code, which matches neither constant, so
        // the event is reported as unhandled.
        val keyCode = intent.extras?.getParcelable<KeyEvent>(Intent.EXTRA_KEY_EVENT)?.keyCode
        // Fast forward and rewind buttons are consumed; everything else is reported as unhandled
        return keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD ||
            keyCode == KeyEvent.KEYCODE_MEDIA_REWIND
    }

    override fun onConnect(
        session: MediaSession,
        controller: MediaSession.ControllerInfo
    ): MediaSession.ConnectionResult {
        // Connection results reflect the commands held when the controller connects; later changes
        // reach it only through updateAvailableCommands.
        return availableCommands?.let {
            MediaSession.ConnectionResult.AcceptedResultBuilder(session)
                .setAvailablePlayerCommands(it)
                .build()
        } ?: super.onConnect(session, controller)
    }

    /**
     * Resolves the set of commands that should be available to MediaSession clients based on context.
     *
     * 1. **Automotive Restriction:** No commands are available while video is restricted.
     * 2. **Stream Type:** Start-Over streams get the basic commands, Channel streams get the basic
     *    commands only when DVR is enabled, all other streams get the playback commands.
     * 3. **Platform:** Enables TV-specific commands on TV devices.
     */
    private fun resolveAvailableCommands(
        streamInfo: StreamInfo,
        isVideoRestrictedForAndroidAutomotive: Boolean
    ): Player.Commands {
        // Restrictions for Android Automotive override the normal stream logic.
        if (isVideoRestrictedForAndroidAutomotive) {
            // An empty set leaves controllers with no play, pause or seek action, whatever the
            // stream mode.
            return createEmptyCommands()
        }

        // Modes not listed here fall to the else branch and get the same commands as Vod.
        return when (streamInfo.streamMode) {
            StreamMode.StartOverLive,
            StreamMode.StartOverOnNow -> MediaSessionCommands.createBasicCommands()

            // A Channel stream without DVR exposes nothing, not even play/pause.
            StreamMode.Channel ->
                if (isDvrEnabled) {
                    MediaSessionCommands.createBasicCommands()
                } else {
                    MediaSessionCommands.createEmptyCommands()
                }

            StreamMode.Vod ->
                MediaSessionCommands.createPlaybackCommands(
                    isTelevision = context.isTelevision()
                )

            else ->
                MediaSessionCommands.createPlaybackCommands(
                    isTelevision = context.isTelevision()
                )
        }
    }

    /**
     * Creates commands with no actions allowed. Used while video is restricted on
     * Android Automotive.
     */
    private fun createEmptyCommands(): Player.Commands {
        return MediaSessionCommands.createEmptyCommands()
    }

    /**
     * Returns the same default set for every session; the receiver is not used.
     */
    private fun MediaSession.getDefaultSessionCommands(): SessionCommands {
        return MediaSession.ConnectionResult.DEFAULT_SESSION_COMMANDS
    }

    /**
     * Wraps the local media player to intercept standard commands from Android system clients and
     * dispatch them as [PlaybackCommand]s.
     */
    private fun wrapPlayer(
        player: Player,
        seekMediator: SeekRequestRelay?,
        mappedMediaMetadata: MediaMetadata
    ): Player =
        object : ForwardingPlayer(player) {
            // Reading the field on each call lets a change from updateAvailableCommands show
            // without rebuilding the wrapper.
            override fun getAvailableCommands(): Player.Commands {
                PlayerLogger.debug("MediaSession getAvailableCommands")
                return this@MediaSessionCallback.availableCommands ?: super.getAvailableCommands()
            }

            override fun getMediaMetadata(): MediaMetadata {
                PlayerLogger.debug("MediaSession getMediaMetadata")
                // The metadata is mapped once in setupSession and never refreshed while this
                // session lives.
                return mappedMediaMetadata
            }
            override fun pause() {
                // The underlying player acts first, and then the matching PlaybackCommand is
                // published; the same order holds in each override below.
                super.pause()
                PlayerLogger.debug("MediaSession dispatchPause")
                eventPublisher.onEvent(PlaybackCommand.PauseCommand)
            }

            override fun play() {
                super.play()
                PlayerLogger.debug("MediaSession dispatchPlay")
                eventPublisher.onEvent(
                    PlaybackCommand.PlayCommand
                )
            }

            override fun seekBack() {
                super.seekBack()
                PlayerLogger.debug("MediaSession dispatchRewind")
                eventPublisher.onEvent(
                    PlaybackCommand.RewindCommand
                )
            }

            override fun seekForward() {
                super.seekForward()
                PlayerLogger.debug("MediaSession dispatchFastForward")
                eventPublisher.onEvent(
                    PlaybackCommand.FastForwardCommand
                )
            }

            /**
             * Handles seek requests coming from MediaSession clients.
             *
             * The distance between the requested and the current position is applied to both the
             * content and the stream time. When the seek mediator is enabled the request is posted
             * to it, otherwise the underlying player seeks directly.
             */
            override fun seekTo(positionMs: Long) {
                // The player's position is stream time; its content time is converted from it, and
                // the raw offset is then added to both.
                val oldContentTime = playerTimeConversionUtil.toContentTime(player.currentPosition)
                val oldStreamTime = player.currentPosition

                // The offset is measured against the raw player position, so a client asking for
                // 90000 while the player is at 60000 moves content and stream time each forward by
                // 30000.
                val offset = positionMs - player.currentPosition
                val newContentTime = oldContentTime + offset
                val newStreamTime = oldStreamTime + offset

                // Route the seek through the mediator when it is enabled
                if (seekMediator?.isFeatureEnabled == true) {
                    // On this branch the underlying player is not asked to seek, so the mediator
                    // alone has to act on the request.
                    seekMediator.postSeekRequest(
                        SeekRequest(
                            oldContentTime,
                            newContentTime,
                            oldStreamTime,
                            newStreamTime,
                            SeekInitiator.USER
                        )
                    )
                } else {
                    super.seekTo(positionMs)
                }

                PlayerLogger.debug("MediaSession dispatchSeekTo " +
                    "positionMs in stream time: $positionMs, content time: $newContentTime")
                // Published on both branches, carrying content time rather than the stream
                // position the client sent.
                eventPublisher.onEvent(
                    PlaybackCommand.Seek(newContentTime)
                )
            }

            override fun seekToNext() {
                super.seekToNext()
                PlayerLogger.debug("MediaSession dispatchSkipToNext")
                eventPublisher.onEvent(
                    PlaybackCommand.NextCommand
                )
            }

            // Both next overrides publish NextCommand, so listeners cannot tell them apart.
            override fun seekToNextMediaItem() {
                super.seekToNextMediaItem()
                PlayerLogger.debug("MediaSession dispatchSkipToNextMediaItem")
                eventPublisher.onEvent(
                    PlaybackCommand.NextCommand
                )
            }

            override fun seekToPrevious() {
                super.seekToPrevious()
                PlayerLogger.debug("MediaSession dispatchSkipToPreviousMediaItem")
                eventPublisher.onEvent(
                    PlaybackCommand.PreviousCommand
                )
            }

            // Both previous overrides publish PreviousCommand, as with next.
            override fun seekToPreviousMediaItem() {
                super.seekToPreviousMediaItem()
                PlayerLogger.debug("MediaSession dispatchSkipToPrevious")
                eventPublisher.onEvent(
                    PlaybackCommand.PreviousCommand
                )
            }

            override fun stop() {
                super.stop()
                PlayerLogger.debug("MediaSession dispatchStop")
                eventPublisher.onEvent(
                    PlaybackCommand.StopCommand
                )
            }
        }

    /**
     * Does nothing when the config forbids session creation, leaving any earlier session and
     * commands in place.
     */
    fun setupSession(
        player: Player,
        mediaItem: MediaItem,
        streamInfo: StreamInfo,
        seekMediator: SeekRequestRelay?
    ) {
        // If media session creation is not allowed in the config, return immediately.
        if (!playerConfig.allowMediaSessionCreation) return
        // Ensure any existing session is cleaned up before creating a new one.
        releaseSession()

        // Must come before command resolution, since Channel streams depend on this flag.
        isDvrEnabled = mediaItem.isDVREnabled()

        // Resolve the initial set of available commands based on stream context
        // and automotive restrictions.
        availableCommands =
            resolveAvailableCommands(
                streamInfo,
                automotiveVideoRestrictionProvider.isDistractionOptimized
            )

        // Wrap the player to intercept MediaSession commands and convert timebases if needed.
        val wrappedPlayer =
            wrapPlayer(
                player = player,
                seekMediator = seekMediator,
                mappedMediaMetadata = metadataMapper.toMediaMetadata(mediaItem.metadata)
            )

        // Passing this as the callback routes onConnect and onMediaButtonEvent back here.
        mediaSession = mediaSessionProvider.createSession(wrappedPlayer, this)

        // Listen for changes in the automotive restriction state and re-apply the
        // available commands.
        automotiveVideoRestrictionProvider.observeDistraction { isVideoRestrictedForAndroidAutomotive ->
            updateAvailableCommands(streamInfo, isVideoRestrictedForAndroidAutomotive)
        }
    }

    /**
     * Re-resolves available commands when the restriction state changes, and propagates
     * the new capability set to all connected MediaSession controllers.
     */
    private fun updateAvailableCommands(
        streamInfo: StreamInfo,
        isVideoRestricted: Boolean
    ) {
        // Uses the streamInfo captured when the observer was registered in setupSession.
        availableCommands =
            resolveAvailableCommands(streamInfo, isVideoRestricted)

        // Skipped when no session exists, though availableCommands is still replaced above.
        mediaSession?.let { session ->
            // Notify connected controllers (e.g., Android Auto clients)
            // that command availability has changed.
            session.connectedControllers.forEach { controller ->
                availableCommands?.let { cmds ->
                    mediaSession?.let {
                        // Session commands stay at the default set; only player commands change.
                        it.setAvailableCommands(controller, it.getDefaultSessionCommands(), cmds)
                    }
                }
            }
        }
    }

    /**
     * Releases active MediaSession resources and clears internal state.
     */
    fun releaseSession() {
        // availableCommands and isDvrEnabled are not cleared here; setupSession overwrites them
        // right after.
        mediaSession?.release()
        mediaSession = null
    }
}
