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
import lunabackend.LunaBackendStandIn

/**
 * The program's start under Robolectric (README: `mvn -B test -Dtest=ProgramStart`): creates the
 * Application from the manifest, starts the launcher activity, follows each activity that it starts,
 * prints each screen's class and visible text and writes a PNG of it to target/screens/.
 * `-Ddeep_link_url=...` starts it with that link, as a notification would.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProgramStart {

    @Test
    fun start() = LunaBackendStandIn().start().use { backend ->
        println("Backend stand-in: ${backend.url}")
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        LunaSessionStarter.preferences(app).edit().putString(LunaSessionStarter.PREF_API_URL, backend.url).commit()
        val screens = File("target/screens").apply { mkdirs() }
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        System.getProperty("deep_link_url")?.let { intent!!.putExtra("deep_link_url", it) }
        var step = 1
        while (intent != null && step <= MAX_SCREENS) {
            val component = intent.component ?: app.packageManager.resolveActivity(intent, 0)
                ?.activityInfo?.let { android.content.ComponentName(it.packageName, it.name) }
            if (component == null) {
                println("No screen of the app handles $intent")
                return@use
            }
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(component.className) as Class<out Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            settle(activity)
            val root = activity.window.decorView
            println("Screen $step: ${type.name}")
            visibleTexts(root).forEach { println("  text: $it") }
            writePng(root, File(screens, "%02d-%s.png".format(step, type.simpleName)))
            intent = shadowOf(activity).nextStartedActivity
            step++
        }
    }

    /**
     * Runs the main looper until the activity starts another or its texts stay the same for half a
     * second (the backend's answers come on other threads), at most ten seconds.
     */
    private fun settle(activity: Activity) {
        var last: List<String>? = null
        var still = 0
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (shadowOf(activity).peekNextStartedActivity() != null) return
            val texts = visibleTexts(activity.window.decorView)
            still = if (texts == last) still + 1 else 0
            if (still >= 10) return
            last = texts
            Thread.sleep(50)
        }
    }

    private fun visibleTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun writePng(view: View, file: File) {
        if (view.width == 0 || view.height == 0) return
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  picture: ${file.path}")
    }

    private companion object {
        const val MAX_SCREENS = 10
    }
}
