/*
 * Gives each deep link route a test on the link's first segment, a step that opens it on the main
 * activity, and a helper for starting screens.
 */
package com.veltavo.tve.deeplink

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.veltavo.luna.mobile.presentation.LunaMainActivity

/**
 * One kind of the app's deep links (tve://app/<path>), opened from the main screen once the
 * session is up. A route takes the links whose first path segment it names.
 */
abstract class DeeplinkRoute(private vararg val segments: String) {

    fun matches(link: Uri): Boolean = link.pathSegments.firstOrNull().orEmpty() in segments

    abstract fun open(activity: LunaMainActivity, link: Uri)

    protected fun Activity.start(target: Class<out Activity>, configure: Intent.() -> Unit = {}) =
        startActivity(Intent(this, target).apply(configure))
}
