/*
 * Runs the app from its launcher intent, or from a deep or web link, against a local
 * LunaBackendStandIn and follows the screens it opens. The while loop resolves each intent to an
 * activity, reuses an open singleTask screen, and lets each screen settle. It watches any player,
 * prints the screen and saves it as a PNG, then moves on to the next started activity or hands a
 * result back to the caller. After the loop, each -Dclick text is applied to the front screen as a
 * gesture, a view click or a notification tap. The open map, kept in insertion order, decides
 * which screen is in front.
 */
package com.veltavo.tve

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.veltavo.tve.LunaSessionStarter
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import android.content.pm.ActivityInfo
import android.net.Uri
import org.robolectric.android.controller.ActivityController
import lunabackend.LunaBackendStandIn

/**
 * The program's start under Robolectric (README: `mvn -B test -Dtest=ProgramStart`): creates the
 * Application from the manifest, starts the launcher activity, follows each activity that it starts,
 * prints each screen's class and visible text and writes a PNG of it to target/screens/.
 * `-Ddeep_link_url=...` starts it with that link, as a notification would; a web link (https) as a
 * tapped link would, with a VIEW intent of it. `-Dclick=A|B` then clicks the views showing those
 * texts on the last screen, one after the other, as a user would. The device is on Wi-Fi, with the
 * decoders, Widevine CDM and display surfaces of [PlayingDevice]; while a player plays, its position
 * is printed.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = [WidevineDrm::class])
class ProgramStart {

    /**
     * use closes the backend even when the run ends early or fails.
     */
    @Test
    fun start() = LunaBackendStandIn().start().use { backend ->
        println("Backend stand-in: ${backend.url}")
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        PlayingDevice.setUp(app)
        LunaSessionStarter.preferences(app).edit().putString(LunaSessionStarter.PREF_API_URL, backend.url).commit()
        val screens = File("target/screens").apply { mkdirs() }
        // Nullable, because the loop ends when a screen starts nothing further.
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // A web link starts the program as a tapped link does: a VIEW intent of it, for the screen
        // that declares its host.
        System.getProperty("deep_link_url")?.let {
            val link = Uri.parse(it)
            // A web link replaces the launcher intent entirely; any other link rides on the
            // launcher intent as an extra.
            if (link.scheme in setOf("http", "https")) intent = Intent(Intent.ACTION_VIEW, link) else intent!!.putExtra("deep_link_url", it)
        }
        var step = 1
        // Screens still open, by class: a singleTask screen gets later intents through onNewIntent.
        val open = mutableMapOf<String, ActivityController<out Activity>>()
        // The screen that started the current one for a result, with its request.
        var caller: Pair<Activity, Intent>? = null
        // MAX_SCREENS bounds the run so that screens starting each other in a cycle cannot loop
        // forever.
        while (intent != null && step <= MAX_SCREENS) {
            // A web link that no screen of the app resolves goes to browse; a null from it,
            // meaning no redirect or an outside address, ends the run.
            if (intent.data?.scheme in setOf("http", "https") && app.packageManager.resolveActivity(intent, 0) == null) {
                intent = browse(intent.dataString!!) ?: return@use
                continue
            }
            // An explicit component is used as is; otherwise the package manager picks the
            // activity for the intent.
            val component = intent.component ?: app.packageManager.resolveActivity(intent, 0)
                ?.activityInfo?.let { android.content.ComponentName(it.packageName, it.name) }
            if (component == null) {
                println("No screen of the app handles $intent")
                return@use
            }
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(component.className) as Class<out Activity>
            // Reused only while not finishing and when the manifest declares it singleTask; every
            // other case builds a new activity.
            val reused = open[type.name]?.takeIf {
                !it.get().isFinishing && app.packageManager.getActivityInfo(component, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
            }
            // A reused screen gets the intent through onNewIntent; a new one is set up and
            // recorded under its class name.
            val activity = reused?.newIntent(intent)?.get()
                ?: Robolectric.buildActivity(type, intent).setup().also { open[type.name] = it }.get()
            settle(activity)
            watchPlayer(activity, backend, Integer.getInteger("watch_seconds", 6))
            shoot(activity, step++, screens)
            // A negative request code means a plain start, so only non-negative codes make this
            // activity the caller.
            val forResult = shadowOf(activity).nextStartedActivityForResult
            if (forResult != null && forResult.requestCode >= 0) caller = activity to forResult.intent
            // A plain start wins over a for-result start when a screen recorded both.
            intent = shadowOf(activity).nextStartedActivity ?: forResult?.intent
            // A screen that ends with a result hands it to its caller, which goes on from there.
            val waiting = caller
            // The screen finished without starting anything while another screen waits for its
            // result.
            if (intent == null && activity.isFinishing && waiting != null && waiting.first !== activity) {
                caller = null
                // Delivers the finished screen's result code and data to the caller's
                // onActivityResult.
                shadowOf(waiting.first).receiveResult(waiting.second, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
                settle(waiting.first)
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast()?.let { println("  toast: $it") }
                intent = shadowOf(waiting.first).nextStartedActivityForResult?.intent
                // If the caller finished too, the last open screen still running comes back with a
                // pause and resume, as after a back press.
                if (intent == null && waiting.first.isFinishing) {
                    open.values.lastOrNull { !it.get().isFinishing && it.get() !== waiting.first }?.let {
                        println("Back to ${it.get().javaClass.name}")
                        it.pause().resume()
                        settle(it.get())
                        shoot(it.get(), step++, screens)
                    }
                }
            }
        }
        // Each text runs against the screen that is in front at that moment, so an earlier click
        // can change which screen a later one acts on.
        System.getProperty("click")?.split('|')?.forEach { text ->
            val front = open.values.last { !it.get().isFinishing }
            val activity = front.get()
            // A few words stand for what the user does beside a click.
            val gesture: (() -> Unit)? = when (text) {
                SCROLL_TO_END -> { { scrollToEnd(activity) } }
                DEVICE_BACK -> { { activity.onBackPressed() } }
                BACKGROUND -> { { front.pause().stop(); watchPlayer(activity, backend, 3); front.start().resume() } }
                else -> null
            }
            if (gesture != null) {
                println("Gesture: $text")
                gesture()
                settle(activity)
                watchPlayer(activity, backend, 3)
                shoot(activity, step++, screens)
                return@forEach
            }
            // Walks from the matched view up through its parents to the first one with a click
            // listener, since labels are often not clickable themselves.
            val view = findText(activity.window.decorView, text)?.let { found -> generateSequence(found) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() } }
            // A notification matches when its title or its text equals the click text.
            val notification = notifications(app).firstOrNull { text in listOf(android.app.Notification.EXTRA_TITLE, android.app.Notification.EXTRA_TEXT).map { key -> it.extras.getCharSequence(key)?.toString() } }
            when {
                view != null -> {
                    println("Click: $text")
                    view.performClick()
                }
                notification?.contentIntent != null -> {
                    println("Tap notification: $text")
                    notification.contentIntent.send()
                }
                else -> return@use println("No \"$text\" to click")
            }
            settle(activity)
            watchPlayer(activity, backend, 3)
            shoot(activity, step++, screens)
            // A screen of the app that the click opened comes to the front, as the loop above opens it.
            val started = shadowOf(app).nextStartedActivity ?: return@forEach
            // Activities of other apps are not followed.
            val component = started.component?.takeIf { it.packageName == app.packageName } ?: return@forEach
            @Suppress("UNCHECKED_CAST")
            val controller = Robolectric.buildActivity(Class.forName(component.className) as Class<out Activity>, started).setup()
            // Removing first moves the key to the end of the insertion order, making this screen
            // the front for the next click.
            open.remove(component.className)
            open[component.className] = controller
            settle(controller.get())
            watchPlayer(controller.get(), backend, 3)
            shoot(controller.get(), step++, screens)
        }
    }

    /**
     * Swipes the screen's page list up, a screen at a time, until it can scroll no further (pages
     * that the end asks for are waited for).
     */
    private fun scrollToEnd(activity: Activity) {
        // The first shown RecyclerView is the page list; with none, the gesture does nothing.
        val list = BackendRule.views(activity.window.decorView).filterIsInstance<androidx.recyclerview.widget.RecyclerView>().firstOrNull { it.isShown } ?: return
        repeat(MAX_SCREENS) {
            // canScrollVertically(1) asks whether the list can still move downward.
            if (!list.canScrollVertically(1)) return
            // One list height per step, with settle in between so that pages requested at the end
            // have time to arrive.
            list.scrollBy(0, list.height)
            settle(activity)
        }
    }

    /** The notifications the app shows; a click text may name one by its title or text, to tap it. */
    private fun notifications(app: android.app.Application) =
        shadowOf(app.getSystemService(android.app.NotificationManager::class.java)).allNotifications

    /**
     * TextViews match by their text and other views by content description, so a TextView's
     * description is never matched.
     */
    private fun findText(view: View, text: String): View? = when {
        !view.isShown -> null
        view is TextView && view.text?.toString() == text -> view
        view !is TextView && view.contentDescription?.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }

    private fun shoot(activity: Activity, step: Int, screens: File) {
        val root = activity.window.decorView
        println("Screen $step: ${activity.javaClass.name}")
        visibleTexts(root).forEach { println("  text: $it") }
        describedButtons(root).forEach { println("  button: $it") }
        notifications(activity.application).forEach {
            println("  notification: ${it.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)} (${it.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)})")
        }
        // The file name is the step padded to two digits plus the class name, e.g. step 3 of
        // SplashActivity gives 03-SplashActivity.png.
        writePng(root, File(screens, "%02d-%s.png".format(step, activity.javaClass.simpleName)))
    }

    /**
     * Plays the browser for a web page the app opens (a link no screen of the app takes): a page of
     * the local backend stand-in is fetched and its redirect followed; no other address is called.
     */
    private fun browse(url: String): Intent? {
        // Only the local backend's loopback address is fetched.
        if (!url.startsWith("http://127.0.0.1:")) {
            println("Browser: not opening $url (outside address)")
            return null
        }
        val connection = URL(url).openConnection() as HttpURLConnection
        // Redirects are not followed automatically, so the Location header can be read and turned
        // into an intent.
        connection.instanceFollowRedirects = false
        val location = connection.getHeaderField("Location")
        println("Browser: $url -> ${connection.responseCode} ${location.orEmpty()}")
        // With no Location header the result is null, which ends the run at the caller.
        return location?.let { Intent(Intent.ACTION_VIEW, Uri.parse(it)) }
    }

    /**
     * Runs the main looper until the activity starts another or its texts stay the same for half a
     * second (the backend's answers come on other threads), at most ten seconds. The splash waits
     * for the session's start: it ends with the next screen, or shows the status that stops it.
     */
    private fun settle(activity: Activity) {
        // Null for screens other than the splash, which lets them settle on stable texts alone.
        val splashStatus = (activity as? com.veltavo.tve.presentation.activities.SplashActivity)?.findViewById<TextView>(com.veltavo.dlfgo.R.id.splash_status)
        var last: List<String>? = null
        var still = 0
        // At most 200 rounds of 50 ms, about ten seconds, after which it returns without error.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            PlayingDevice.showSurfaces(activity.window.decorView)
            // peek leaves the started intent in place for the caller's nextStartedActivity to
            // read.
            if (shadowOf(activity).peekNextStartedActivity() != null) return
            val texts = visibleTexts(activity.window.decorView)
            // Counts consecutive rounds with the same texts; 10 rounds of 50 ms is the half second
            // of stillness.
            still = if (texts == last) still + 1 else 0
            // While the splash status is empty the session is still starting, so the splash is
            // waited for even when its texts do not change.
            val startingSession = splashStatus != null && splashStatus.text.isEmpty()
            if (still >= 10 && !startingSession) return
            last = texts
            Thread.sleep(50)
        }
    }

    /**
     * While a player plays, prints its position each second for [seconds] (`-Dwatch_seconds`, 6 after
     * a screen opens), then the ad beacons that reached the backend stand-in since the last watch.
     */
    private fun watchPlayer(activity: Activity, backend: LunaBackendStandIn, seconds: Int) {
        // Each page of a collection that the screen asked for.
        val requests = synchronized(backend.requests) { backend.requests.toList() }
        // Skips requests already seen in earlier calls; collectionsShown counts all requests, so
        // the index lines up with the full list.
        requests.drop(collectionsShown).filter { it.startsWith("GET /collections/") }.forEach { println("  collection asked: ${it.removePrefix("GET ")}") }
        collectionsShown = requests.size
        // Without a player session only the Cast receiver is reported.
        val player = com.veltavo.player.common.di.PlayerKoin.getPlayerSession() ?: return printReceiver()
        var playhead: com.veltavo.player.common.models.PlayheadData? = null
        // Keeps the latest playhead only, so each second prints the most recent sample.
        val progress = player.events.playbackProgressObservable.subscribe { playhead = it.playheadData }
        // Each second is 50 rounds of 20 ms looper time plus 2 ms real sleeps, so looper time runs
        // ahead of the wall clock.
        repeat(seconds) {
            repeat(50) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
                PlayingDevice.showSurfaces(activity.window.decorView)
                Thread.sleep(2)
            }
            playhead?.let { println("  player: stream position ${it.streamPlayheadMs} ms, content position ${it.contentPlayheadMs} ms") }
            printReceiver()
        }
        // Disposed so that later watches do not leave subscriptions piling up on the player.
        progress.dispose()
        // The buttons the window's picture-in-picture offers (the page's player gives them).
        (activity as? com.veltavo.luna.mobile.presentation.LunaMainActivity)?.let { main ->
            androidx.lifecycle.ViewModelProvider(main)[com.veltavo.luna.mobile.presentation.viewmodel.PipViewModel::class.java]
                .getRemoteActions().value?.takeIf { it.isNotEmpty() }?.let { println("  picture-in-picture: ${it.joinToString(" | ") { action -> action.title }}") }
        }
        // The full filtered list is taken again and the ones already printed are dropped, which
        // counts on requests only being appended.
        val beacons = backend.requests.filter { it.contains("/break/") || it.contains("/ad/") }
        beacons.drop(beaconsShown).forEach { println("  beacon: $it") }
        beaconsShown = beacons.size
        // Each playback-info request the player made (a reload asks again), by the content it names.
        backend.playbackRequests.drop(requestsShown).forEach { println("  playback info asked: ${Regex("\"(videoId|channelId)\":\"[^\"]*\"").find(it)?.value}") }
        requestsShown = backend.playbackRequests.size
    }

    /** While a Cast session is on, what its receiver does. */
    private fun printReceiver() {
        com.google.android.gms.cast.framework.CastContext.sharedInstanceOrNull?.sessionManager?.currentCastSession?.remoteMediaClient
            ?.let { println("  cast receiver: ${if (it.isPlaying) "playing" else if (it.isPaused) "paused" else "idle"} at ${it.approximateStreamPosition} ms") }
    }

    /**
     * These counters live in the test instance, so they carry over between calls within one run.
     */
    private var beaconsShown = 0
    private var collectionsShown = 0
    private var requestsShown = 0

    /** The descriptions of the shown buttons that have no text (a click text may name one). */
    private fun describedButtons(view: View): List<String> = when {
        // TextViews are skipped because visibleTexts already prints their text.
        !view.isShown || view is TextView -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { describedButtons(view.getChildAt(it)) }
        // Reached only for non-group views, so a clickable ViewGroup is searched through rather
        // than listed.
        view.hasOnClickListeners() -> listOfNotNull(view.contentDescription?.toString())
        else -> emptyList()
    }

    private fun visibleTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        // Blank texts are dropped, so empty labels do not count as changes in settle.
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun writePng(view: View, file: File) {
        // A view not yet laid out has zero size, and Bitmap.createBitmap throws for zero
        // dimensions.
        if (view.width == 0 || view.height == 0) return
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  picture: ${file.path}")
    }

    private companion object {
        /**
         * Also bounds the swipes of scrollToEnd.
         */
        const val MAX_SCREENS = 14
        /**
         * Click texts with these values run a gesture instead of looking for a view.
         */
        const val SCROLL_TO_END = "scroll to end"
        const val DEVICE_BACK = "device back"
        /** The app goes to the background for 3 s (its position is printed), then comes back. */
        const val BACKGROUND = "background"
    }
}
