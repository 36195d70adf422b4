/*
 * Builds the app's partner logo, metadata and error overlays on a BuiltPlayer that streams the
 * clear.mpd DASH manifest from a local MockWebServer. The later tests create the same overlays
 * directly, against proxy implementations of the player's event, callback and mapper interfaces.
 * The player-based tests load the stream and wait with player.idleUntil for the overlay views to
 * change. The proxy-based tests push PlayerEvent and UiEvent values into PublishSubjects and read
 * what each overlay asked for from lists that the proxies fill. Screenshots of the window's root
 * view are written as PNG files under target/screens, and teardown closes the player before
 * shutting down the server.
 */
package com.veltavo.tve.player.overlay

import android.graphics.Bitmap
import android.graphics.Canvas
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.veltavo.dlfgo.R
import com.veltavo.luna.LunaSDK
import com.veltavo.luna.data.models.CollectionItem
import com.veltavo.luna.data.models.ItemType
import com.veltavo.luna.data.models.Video
import com.veltavo.player.BuiltPlayer
import com.veltavo.player.common.di.PlayerKoin
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.events.SenderOverlayInfo
import com.veltavo.player.common.events.UiEvent
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.config.PlaybackConfig
import com.veltavo.player.ui.common.PlaybackApi
import com.veltavo.player.ui.common.events.OverlayActionEvent
import com.veltavo.player.ui.common.events.OverlayVisibilityChangeEvent
import com.veltavo.player.ui.common.events.ProhibitedPlaybackApisChangeEvent
import com.veltavo.player.ui.common.overlay.OverlayVisibilityResult
import com.veltavo.player.ui.common.overlay.PlaybackCallbacks
import com.veltavo.player.ui.common.overlay.events.OverlayEventMapper
import com.veltavo.player.ui.common.container.ContainerControlCallbacks
import com.veltavo.player.ui.common.overlay.OverlayFactory
import com.veltavo.player.ui.common.overlay.messaging.OverlayMessageListener
import com.veltavo.tve.BackendRule
import com.veltavo.tve.domain.usecases.DeviceInfoUseCase
import com.veltavo.tve.eventmanager.componenteventtriggers.ComponentEventTriggers
import com.veltavo.tve.player.overlay.error.ErrorAction
import com.veltavo.tve.player.overlay.error.ErrorOverlayConfig
import com.veltavo.tve.player.overlay.error.ErrorOverlayContent
import com.veltavo.tve.player.overlay.error.ErrorOverlayFactory
import com.veltavo.tve.player.overlay.view.ErrorOverlayView
import com.veltavo.tve.player.overlay.view.PartnerOverlayView
import com.veltavo.tve.player.overlay.view.PlayerMetaDataOverlayView
import com.veltavo.tve.presentation.PartnerLogoHandler
import com.veltavo.tve.ui.components.presenters.MetaDataRepository
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.lang.reflect.Proxy
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's player overlays (partner logo, video metadata, error), each built through its
 * OverlayFactory on a player built by ui.core.PlayerBuilder, as the app's overlay factory hands
 * them to the player.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp")
class AppPlayerOverlaysTest {

    /**
     * Gives the tests a backend session and a sign-in, used by the partner logo test.
     */
    @get:Rule
    val backend = BackendRule()

    /**
     * The manifest is read once from the test resources; `!!` fails at construction if the
     * resource is absent.
     */
    private val manifest = javaClass.getResource("/com/veltavo/player/videoplayer/clear.mpd")!!.readText()
    /**
     * The dispatcher answers every request with the manifest body, whatever its path, and port 0
     * makes the OS pick a free port on the loopback address.
     */
    private val server = MockWebServer().apply {
        dispatcher = object : okhttp3.mockwebserver.Dispatcher() {
            override fun dispatch(request: okhttp3.mockwebserver.RecordedRequest) = MockResponse().setBody(manifest)
        }
        start(InetAddress.getByName("127.0.0.1"), 0)
    }
    /**
     * The stream URL is built from server.url, so it carries the port the server actually bound.
     */
    private val player = BuiltPlayer { StreamInfo(server.url("/vod/clear.mpd").toString(), StreamMode.Vod, MediaRepresentationType.DASH) }
    /**
     * Read again on each access, so it always gives the current global Koin.
     */
    private val koin get() = GlobalContext.get()

    @After
    fun tearDown() {
        // The player is closed before the server shuts down, so no stream request is left open
        // against a stopped server.
        player.close()
        server.shutdown()
    }

    private inline fun <reified T : View> find(view: View): T? = find(view, T::class.java)

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match, or null when no view of the type exists.
     */
    private fun <T : View> find(view: View, type: Class<T>): T? = when {
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type) }
        else -> null
    }

    private fun texts(view: View) = BackendRule.texts(view)

    private fun screenshot(name: String) {
        val root = player.activity.window.decorView
        // Bitmap.createBitmap throws on a zero width or height, so this is only called once the
        // root has been laid out.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screens").apply { mkdirs() }.resolve("$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** The item the page's player component shows, as PlayerCollectionItemView hands it to the repository (PlaybackModule's single). */
    private fun metaData() = MetaDataRepository().apply {
        // One episode item for video v1 with its title and show name; the metadata tests expect
        // exactly these two texts.
        setCollectionItem(CollectionItem("item-1", ItemType.Episode, "Harbour Lights", Video("v1", "Harbour Lights", showName = "Coastal Kitchens")))
    }

    @Test
    fun `the metadata overlay shows the video's title and show once its playback info is resolved`() {
        player.build(overlays = listOf(PlayerMetaDataOverlayFactory(player.activity, metaData())))
        val view = find<PlayerMetaDataOverlayView>(player.container)!!
        // The overlay is hidden until the player loads.
        assertEquals(View.GONE, view.visibility)

        player.load()
        // idleUntil gives whether the condition came true, so the assertion fails if the view
        // never shows both texts.
        assertTrue(player.idleUntil { view.visibility == View.VISIBLE && texts(view) == listOf("Harbour Lights", "Coastal Kitchens") })
        screenshot("player-metadata")
    }

    @Test
    fun `after the player goes full screen the metadata overlay's rebuilt view shows in the old one's place`() {
        val metadata = PlayerMetaDataOverlayFactory(player.activity, metaData())
        var container: ContainerControlCallbacks? = null
        // The wrapping factory passes everything through to the metadata factory but keeps the
        // ContainerControlCallbacks, so the test can request full screen.
        player.build(overlays = listOf(object : OverlayFactory {
            override fun createOverlay(
                playerEvents: PlayerEventObservables,
                overlayDispatcher: OverlayEventMapper,
                playerCallbacks: PlaybackCallbacks,
                containerControlCallbacks: ContainerControlCallbacks,
                messageDispatcher: OverlayMessageListener
            ) = metadata.createOverlay(playerEvents, overlayDispatcher, playerCallbacks, containerControlCallbacks.also { container = it }, messageDispatcher)
        }))
        player.load()
        val before = find<PlayerMetaDataOverlayView>(player.container)!!
        assertTrue(player.idleUntil { before.visibility == View.VISIBLE })

        // Full screen moves the player into its own host; the overlays stay in the player's view.
        val playerView = before.parent as ViewGroup
        container!!.requestScreenOrientationModeChange(Configuration.ORIENTATION_LANDSCAPE, false)
        assertTrue(player.idleUntil {
            val shown = find<PlayerMetaDataOverlayView>(playerView)
            // The view found must be a different instance from the one before, shown, and carrying
            // the same two texts.
            shown !== before && shown?.visibility == View.VISIBLE && texts(shown) == listOf("Harbour Lights", "Coastal Kitchens")
        })
    }

    @Test
    fun `the signed-in user's TV provider shows on the player along with the metadata`() {
        backend.startSession()
        // The user is signed in and the partner logo handler updated before the overlays are
        // built, so the partner is known when the overlay subscribes.
        koin.get<LunaSDK>().getAuthFeature().apply { pendingCode = "code-1" }.completeWebLogin()
        koin.get<PartnerLogoHandler>().update()
        player.build(overlays = listOf(PlayerMetaDataOverlayFactory(player.activity, metaData()), PartnerLogoOverlayFactory(player.activity)))
        val partner = find<PartnerOverlayView>(player.container)!!

        player.load()
        // The stand-in's partner has no logo: its name shows in the logo's place.
        assertTrue(player.idleUntil { partner.visibility == View.VISIBLE && texts(partner) == listOf("Riverside Cable") })
        // The logo image stays hidden while the name text shows.
        assertEquals(View.GONE, partner.findViewById<View>(R.id.partner_logo).visibility)
        screenshot("player-partner-logo")
    }

    @Test
    fun `a player error shows the error overlay over the player, whose back button leaves the screen`() {
        // test() records every error event that reaches the app's component triggers.
        val errors = koin.get<ComponentEventTriggers>().errors.test()
        val connectivity = player.activity.getSystemService(ConnectivityManager::class.java)
        val cellular = ShadowNetworkCapabilities.newInstance()
        shadowOf(cellular).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        // The active network is reported as cellular while the config below disallows streaming
        // over mobile, so loading ends in a player error.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, cellular)
        player.build(
            config = PlaybackConfig.Builder().setStreamOverMobileNetwork(false).build(),
            overlays = listOf(ErrorOverlayFactory(player.activity, {}, null))
        )
        val view = find<ErrorOverlayView>(player.container)!!

        player.load()
        // The overlay counts as filled once it shows three texts: the back label, the title and
        // the message.
        assertTrue(player.idleUntil { view.visibility == View.VISIBLE && texts(view).size == 3 })
        val error = player.eventsOf<PlayerEvent.ErrorEvent>().first()
        assertEquals(listOf("Back", "Something went wrong", "This video can't be played right now. Please try again later."), texts(view))
        // The code the player raised must reach the app's triggers as its string form.
        assertEquals(error.errorCode.toString(), errors.values().first().errorCode)
        screenshot("player-error")

        view.findViewById<View>(R.id.back_button).performClick()
        // The back button finishes the activity that hosts the player.
        assertTrue(player.activity.isFinishing)
    }

    // Rules of the error overlay, fed the player's error events directly.

    private val playbackEvents = PublishSubject.create<PlayerEvent>()
    /**
     * Carries UI events such as overlay visibility and prohibited-API changes to the overlays
     * built against the proxies.
     */
    private val uiEvents = PublishSubject.create<UiEvent>()
    /**
     * Records each visibility request as an (overlay name, visible) pair, in the order the
     * overlays made them.
     */
    private val visibilityRequests = CopyOnWriteArrayList<Pair<String, Boolean>>()
    private val stops = CopyOnWriteArrayList<String>()
    private val dispatched = CopyOnWriteArrayList<SenderOverlayInfo>()
    /**
     * Only the playback-state and UI event getters return the subjects; every other observable
     * never emits.
     */
    private val playerEvents = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PlayerEventObservables::class.java)) { _, method, _ ->
        when (method.name) {
            "getPlaybackStateEventsObservable" -> playbackEvents
            "getUiEventObservable" -> uiEvents
            else -> Observable.never<Any>()
        }
    } as PlayerEventObservables
    /**
     * Visibility requests are recorded and answered with a result whose visible flag matches the
     * request, stop requests record the overlay's name, and every other callback returns null.
     */
    private val callbacks = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PlaybackCallbacks::class.java)) { _, method, args ->
        when (method.name) {
            "requestOverlayVisibility" -> {
                visibilityRequests += args[0] as String to args[1] as Boolean
                OverlayVisibilityResult.OverlayVisibilityResultWithData(visible = args[1] as Boolean)
            }
            "requestStop" -> { stops += args[0] as String; null }
            else -> null
        }
    } as PlaybackCallbacks
    /**
     * Records the first argument of every call on the mapper, whatever its method, so dispatched
     * holds each action an overlay sent.
     */
    private val mapper = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(OverlayEventMapper::class.java)) { _, _, args ->
        dispatched += args[0] as SenderOverlayInfo; null
    } as OverlayEventMapper

    private fun errorView(factory: ErrorOverlayFactory, code: Int): ErrorOverlayView {
        // A fresh activity per call; playbackEvents is shared, though, so overlays made by earlier
        // calls in the same test also receive this error.
        val activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()
        val overlay = factory.createOverlay(playerEvents, mapper, callbacks, unused(), unused())
        FrameLayout(activity).also(activity::setContentView).addView(overlay.view)
        playbackEvents.onNext(PlayerEvent.ErrorEvent(code, RuntimeException("error $code")))
        shadowOf(Looper.getMainLooper()).idle()
        return overlay.view as ErrorOverlayView
    }

    /**
     * Returns null for every call, for interfaces the overlays under test take but these tests
     * never check.
     */
    private inline fun <reified T> unused(): T = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(T::class.java)) { _, _, _ -> null } as T

    /**
     * The error overlay's action button, whose visibility and label depend on the error and the
     * config.
     */
    private fun button(view: View) = view.findViewById<TextView>(R.id.button)

    @Test
    fun `metadata follows the player controls, the partner logo follows the metadata, and both hide while metadata is prohibited`() {
        val activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()
        val container = FrameLayout(activity).also(activity::setContentView)
        val overlays = listOf(PlayerMetaDataOverlayFactory(activity, metaData()), PartnerLogoOverlayFactory(activity))
            .map { it.createOverlay(playerEvents, mapper, callbacks, unused(), unused()) }
            .onEach { container.addView(it.view) }
        shadowOf(Looper.getMainLooper()).idle()

        uiEvents.onNext(OverlayVisibilityChangeEvent("player_controls", true))
        uiEvents.onNext(OverlayVisibilityChangeEvent("player_metadata", true))
        uiEvents.onNext(OverlayVisibilityChangeEvent("player_controls", false))
        uiEvents.onNext(OverlayVisibilityChangeEvent("player_metadata", false))
        // Controls shown leads to a metadata request, metadata shown to a partner logo request,
        // and the hide events follow in the same order, so each overlay follows exactly one other.
        assertEquals(listOf("player_metadata" to true, "partner_logo" to true, "player_metadata" to false, "partner_logo" to false), visibilityRequests)

        val shown = {
            listOf(
                overlays[0].view.findViewById<View>(R.id.textview_player_meta_data_video_name).visibility,
                overlays[1].view.findViewById<View>(R.id.partner_logo_root).visibility
            )
        }
        // A prohibited set that contains METADATA hides both the metadata title and the partner
        // logo root.
        uiEvents.onNext(ProhibitedPlaybackApisChangeEvent(setOf(PlaybackApi.METADATA)))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(View.GONE, View.GONE), shown())
        // An empty set lifts the prohibition and both show again.
        uiEvents.onNext(ProhibitedPlaybackApisChangeEvent(setOf()))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), shown())
    }

    @Test
    fun `a video outside the entitlement offers the signed-in user the provider sign-in as its retry`() {
        // The player's Koin is stopped and DeviceInfoUseCase is loaded into the global Koin, which
        // the error overlay resolves from.
        if (!PlayerKoin.isStopped()) PlayerKoin.stopKoin()
        loadKoinModules(module { single { DeviceInfoUseCase(get()) } })
        val signIns = mutableListOf<Unit>()
        // With the user signed out, the overlay for code 10000 shows no button.
        assertEquals(View.GONE, button(errorView(ErrorOverlayFactory(player.activity, { signIns += Unit }, null), 10000)).visibility)

        // After the login state changes to signed in, a newly built overlay for the same code
        // offers the provider link.
        koin.get<LunaSDK>().getLoginFeature().onLoginStateChanged(true)
        val retry = button(errorView(ErrorOverlayFactory(player.activity, { signIns += Unit }, null), 10000))
        assertEquals(View.VISIBLE to "Link TV provider", retry.visibility to retry.text.toString())
        retry.performClick()
        assertEquals(1, signIns.size)
        // One click calls the sign-in lambda once and dispatches a retry action through the
        // mapper.
        assertTrue((dispatched.last() as OverlayActionEvent).action is ErrorAction.RetryAction)
    }

    @Test
    fun `the generic error offers a retry only when configured, and it dismisses the player`() {
        if (!PlayerKoin.isStopped()) PlayerKoin.stopKoin()
        // With no config, the overlay for code 39999 shows no button.
        assertEquals(View.GONE, button(errorView(ErrorOverlayFactory(player.activity, {}, null), 39999)).visibility)

        // shouldRetry set to true makes the same code offer Retry; the config's first argument is
        // the name the stop request carries.
        val config = ErrorOverlayConfig("atve_error_overlay", 21, ErrorOverlayContent(), shouldRetry = true)
        val retry = button(errorView(ErrorOverlayFactory(player.activity, {}, config), 39999))
        assertEquals(View.VISIBLE to "Retry", retry.visibility to retry.text.toString())
        retry.performClick()
        // The retry click asks the player to stop under the config's overlay name, then dispatches
        // a dismiss action.
        assertEquals(listOf("atve_error_overlay"), stops)
        assertTrue((dispatched.last() as OverlayActionEvent).action is ErrorAction.DismissAction)
    }
}
