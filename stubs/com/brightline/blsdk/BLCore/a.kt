// Stand-in for the BrightLine SDK's core (com.brightline.blsdk, not served), under the shortened
// names its callers use. It records how it was initialised (config and event URLs, whether
// tracking is off) and each definition it is asked to load; a loaded creative is a plain view that
// shows the definition, placed in the host view the app gives. Nothing is fetched or sent.
// open() stands in for the viewer opening the creative with the remote.
package com.brightline.blsdk.BLCore

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

class a private constructor() {

    /** One initialisation of the SDK, as the app asked for it. */
    data class Init(val configUrl: String, val eventsUrl: String, val trackingOff: Boolean)

    /** Whether a creative is open (the viewer is in it). */
    class CreativeState {
        @JvmField
        var a: Boolean = false
    }

    @JvmField
    val d = CreativeState()

    val initializations: MutableList<Init> = CopyOnWriteArrayList()
    val definitions: MutableList<String> = CopyOnWriteArrayList()
    val dismissals: MutableList<String> = CopyOnWriteArrayList()

    private var listener: WeakReference<c>? = null
    private var host: WeakReference<ViewGroup>? = null

    /** Initialises the SDK; the listener gets its callbacks from then on. */
    fun m(configUrl: String, eventsUrl: String, trackingOff: Boolean, listener: WeakReference<c>, context: WeakReference<Context>) {
        initializations += Init(configUrl, eventsUrl, trackingOff)
        this.listener = listener
    }

    /** Loads the creative of [definition] into the host view. */
    fun r(hostView: WeakReference<ViewGroup>, definition: String) {
        definitions += definition
        val hostGroup = hostView.get()
        val callbacks = listener?.get()
        if (hostGroup == null || callbacks == null) {
            callbacks?.n()
            return
        }
        removeCreative()
        val creative = TextView(hostGroup.context).apply {
            text = definition
            isFocusable = true
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.rgb(20, 110, 90))
        }
        hostGroup.addView(creative, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        host = WeakReference(hostGroup)
        com.brightline.blsdk.UI.a.i().creativeView = creative
        callbacks.p()
    }

    /** The viewer opens the loaded creative. */
    fun open() {
        if (com.brightline.blsdk.UI.a.i().a() == null) return
        d.a = true
        listener?.get()?.o()
    }

    /** Dismisses the creative: an open one is closed, then the creative leaves the host view. */
    fun l() {
        dismissals += definitions.lastOrNull().orEmpty()
        if (d.a) {
            d.a = false
            listener?.get()?.r()
        }
        removeCreative()
    }

    private fun removeCreative() {
        val ui = com.brightline.blsdk.UI.a.i()
        ui.creativeView?.let { view -> (view.parent as? ViewGroup)?.removeView(view) }
        ui.creativeView = null
        host = null
    }

    companion object {
        private val instance = a()

        /** The SDK's one instance. */
        @JvmStatic
        fun q(): a = instance
    }
}
