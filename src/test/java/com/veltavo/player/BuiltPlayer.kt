/*
 * Builds a player into a Robolectric activity with PlayerBuilder. The player gets a resolver that
 * always succeeds and a recorder plugin placed before the given plugins. The resolver wraps the
 * StreamInfo from stream in a Playable for the content id, passes it through playable, and records
 * the capabilities it was asked with. The recorder subscribes to every player event and appends it
 * to events. Callers run build before load, wait with idleUntil, and call close to destroy the
 * player and stop the player Koin.
 */
package com.veltavo.player

import android.os.Looper
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.veltavo.player.cast.RemotePlayer
import com.veltavo.player.common.core.Player
import com.veltavo.player.common.di.PlayerKoin
import com.veltavo.player.common.events.OverlayEventsProvider
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.events.SessionAware
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.Playable
import com.veltavo.player.common.models.PlaybackInfoResolver
import com.veltavo.player.common.models.ResolverResult
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.playbackinfo.capabilities.Capabilities
import com.veltavo.player.common.playbackinfo.capabilities.DeviceMediaCapabilities
import com.veltavo.player.common.plugin.PlayerPlugin
import com.veltavo.player.common.plugin.PlayerPluginFactory
import com.veltavo.player.common.userpreferences.PlayerUserPreferencesData
import com.veltavo.player.config.PlaybackConfig
import com.veltavo.player.ui.common.overlay.OverlayFactory
import com.veltavo.player.ui.core.PlayerBuilder
import io.reactivex.Single
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Collections

/**
 * A player built as the app builds it (ui.core.PlayerBuilder into a container of an activity),
 * resolving every content to [stream] and recording what a plugin gets; [plugins] are built with it, [playable] may add to what the resolver gives.
 */
class BuiltPlayer(
    private val plugins: List<PlayerPluginFactory> = emptyList(),
    private val playable: (Playable) -> Playable = { it },
    private val stream: (ContentMetadata) -> StreamInfo
) : AutoCloseable {

    // Created and set up at construction, so every BuiltPlayer has its own activity.
    val activity: AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    // A synchronized list because the recorder's subscription may append from another thread.
    // eventsOf holds its lock while filtering.
    val events: MutableList<SessionAware> = Collections.synchronizedList(mutableListOf())
    // Holds one pair per resolve call, in the order of the calls.
    val capabilities = mutableListOf<Pair<Capabilities, DeviceMediaCapabilities>>()
    // Set as the activity's content view so that the player view built into it is attached to a
    // window.
    val container = FrameLayout(activity).also(activity::setContentView)
    private var player: Player? = null

    /** Resolves every content to [stream], as the player asks it. */
    val resolver = object : PlaybackInfoResolver {
        override fun resolve(
            contentMetadata: ContentMetadata,
            capabilities: Capabilities,
            deviceMediaCapabilities: DeviceMediaCapabilities,
            playbackSessionId: String,
            isOfflinePlayback: Boolean,
            videoQuality: String?,
            playerUserPreferencesData: PlayerUserPreferencesData?
        ): Single<ResolverResult> {
            this@BuiltPlayer.capabilities += capabilities to deviceMediaCapabilities
            // Always a Success with one stream. playable may replace or extend it, and by default
            // it returns the Playable unchanged.
            return Single.just(ResolverResult.Success(playable(Playable(contentMetadata.id, listOf(stream(contentMetadata))))))
        }
    }

    /** Records into [events] what a plugin gets. */
    val recorder = object : PlayerPluginFactory {
        override fun createPlugin(playerEvents: PlayerEventObservables, overlayEvents: OverlayEventsProvider): PlayerPlugin {
            // Every event of the session, of any type, is appended to events.
            playerEvents.allEventsObservable.subscribe { events += it }
            return object : PlayerPlugin {
                override val pluginName = "recorder"
            }
        }
    }

    // Returns the player and also keeps it, so load and close act on the most recently built one.
    fun build(
        config: PlaybackConfig = PlaybackConfig.Builder().build(),
        overlays: List<OverlayFactory> = emptyList(),
        castSenderController: RemotePlayer? = null
    ): Player =
        PlayerBuilder(activity)
            .apply { castSenderController?.let(::setCastSenderController) }
            .setPlayerConfig(config)
            .setPlaybackInfoResolver(resolver)
            .setPluginCreators(listOf(recorder) + plugins)
            .setOverlayCreators(overlays)
            .createPlayer(container)
            .also { player = it }

    // Throws NullPointerException if build was not called first. The content always gets the fixed
    // title, subtitle and collection shown here.
    fun load(id: String = "content-1") = player!!.load(ContentMetadata(id, "Title", "Subtitle", "collection"), true)

    // Filters inside a synchronized block, since iterating a synchronized list needs its lock.
    inline fun <reified T> eventsOf(): List<T> = synchronized(events) { events.filterIsInstance<T>() }

    // Between checks it advances the main looper by 20 ms and sleeps 5 ms of real time for
    // background threads. Once the deadline passes, the check runs one last time and its result is
    // returned instead of a failure being thrown.
    fun idleUntil(timeoutMs: Long = 20_000, done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < deadline) {
            if (done()) return true
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
        return done()
    }

    override fun close() {
        // runCatching lets Koin still be stopped when destroy throws.
        player?.let { runCatching { it.destroy() } }
        // Skipped when the container is already stopped, since stopping twice is avoided.
        if (!PlayerKoin.isStopped()) PlayerKoin.stopKoin()
    }
}
