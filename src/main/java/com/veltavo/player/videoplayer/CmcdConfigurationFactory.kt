/*
 * Gives Media3 a CMCD configuration built from the session and content IDs of the most recently
 * resolved playback info. The constructor subscribes to playback-state events and stores the IDs
 * from each PlaybackInfoResolutionEndEvent. createCmcdConfiguration reads whatever was stored last
 * and ignores the MediaItem passed in. The subscription lives in compositeDisposable, which is
 * exposed through the PlayerLifecycleObserver interface so it can be disposed.
 */
package com.veltavo.player.videoplayer

import androidx.annotation.OptIn
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.upstream.CmcdConfiguration
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.utils.lifecycle.PlayerLifecycleObserver
import com.veltavo.player.utils.log.PlayerLogger
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.util.UUID

@OptIn(UnstableApi::class)
class CmcdConfigurationFactory(eventConsumer: PlayerEventObservables)
    : CmcdConfiguration.Factory, PlayerLifecycleObserver {

    companion object {
        /**
         * A request config that keeps every interface default; it is passed as the third argument
         * of every configuration.
         */
        val DEFAULT_CUSTOM_DATA_PROVIDER = object : CmcdConfiguration.RequestConfig {}

        private const val TAG = "ExoPlayerCmcdConfigurationFactory"
        /**
         * Both IDs are capped at this length. The content ID is truncated to fit, but the session
         * ID must already fit.
         */
        private const val MAX_SESSION_OR_CONTENT_ID_LENGTH = 64
        private const val DEFAULT_CONTENT_ID = ""
    }

    /**
     * The session ID is resolved before the content ID. While no session ID is stored, each call
     * makes a new random UUID, so two configurations created before any event get different
     * session IDs.
     */
    @OptIn(UnstableApi::class)
    override fun createCmcdConfiguration(mediaItem: MediaItem) =
        CmcdConfiguration(getSessionId(), getTruncatedContentId(), DEFAULT_CUSTOM_DATA_PROVIDER)

    override val compositeDisposable: CompositeDisposable = CompositeDisposable()

    private var sessionId: String? = null
    private var contentId: String? = null

    private fun getTruncatedContentId(): String {
        // An 80-character content ID is cut to its first 64 characters. A null one logs a warning
        // and falls back to DEFAULT_CONTENT_ID.
        return contentId?.take(MAX_SESSION_OR_CONTENT_ID_LENGTH)
            ?: let {
                PlayerLogger.warnWithTag(
                    TAG,
                    "Content ID is null. Falling back to default content ID."
                )
                DEFAULT_CONTENT_ID
            }
    }

    private fun getSessionId(): String {
        return this.sessionId?.let {
            // A stored session ID over 64 characters throws IllegalArgumentException, which
            // propagates out of createCmcdConfiguration.
            require(it.length <= MAX_SESSION_OR_CONTENT_ID_LENGTH) {
                "Session ID is longer than 64 characters. This shouldn't happen."
            }
            it
        } ?: let {
            PlayerLogger.warnWithTag(
                TAG,
                "Session ID is null. Falling back to internally generated Session ID."
            )
            // A UUID string is 36 characters, so it stays within the 64-character cap.
            UUID.randomUUID().toString()
        }
    }

    /**
     * This init comes after the property declarations, and Kotlin runs initializers in textual
     * order. So a value emitted synchronously on subscribe is not later overwritten by the null
     * initializers.
     */
    init {
        // Keep the latest session and content IDs from resolved playback info
        eventConsumer.playbackStateEventsObservable.subscribe { event ->
            when (event) {
                is PlayerEvent.PlaybackInfoResolutionEndEvent -> {
                    this.sessionId = event.getCachedSessionId()
                    // A null playable or a missing contentId resets the stored value to null, so
                    // later configurations fall back to the default content ID.
                    this.contentId = event.playable?.contentId
                }
                else -> Unit
            }
        }.addTo(compositeDisposable)
    }
}
