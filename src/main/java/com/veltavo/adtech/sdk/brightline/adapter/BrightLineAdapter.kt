/*
 * Connects the ad SDK to the rest of the module by passing itself, weakly referenced, to blCore.m
 * at construction and turning the SDK's callbacks into AdapterEvent values on the events subject.
 * Back key handling is attached to the SDK's web view when o() runs and detached when r() runs.
 * loadDefinition and dismiss pass straight through to blCore.
 */
package com.veltavo.adtech.sdk.brightline.adapter

import android.content.Context
import android.os.Build
import com.veltavo.adtech.sdk.brightline.BrightLineViewProvider
import com.veltavo.adtech.sdk.brightline.adapter.events.AdapterEvent
import timber.log.Timber
import java.lang.ref.WeakReference

internal class BrightLineAdapter constructor(
    private val context: WeakReference<Context>,
    private val viewProvider: BrightLineViewProvider,
    private val blCore: com.brightline.blsdk.BLCore.a = com.brightline.blsdk.BLCore.a.q(),
    private val blWebView: com.brightline.blsdk.UI.a = com.brightline.blsdk.UI.a.i(),
    private val debugEnabled: Boolean,
    private val trackingEnabled: kotlinx.coroutines.flow.StateFlow<Boolean?>
) : BrightLineAdapterApi, com.brightline.blsdk.BLCore.c {

    /**
     * Kept so removeKeyListeners can pass the exact instance that was added; it is set only on API
     * 28 and above.
     */
    private var unhandledKeyListener: UnhandledBackKeyListener? = null

    /**
     * Declared above init so it already exists when initSdk hands this object to blCore; a
     * PublishSubject sends only to current subscribers, so events emitted before anyone subscribes
     * are lost.
     */
    override val events: io.reactivex.subjects.PublishSubject<AdapterEvent> = io.reactivex.subjects.PublishSubject.create()

    init {
        initSdk()
    }

    override fun a() {
        events.onNext(AdapterEvent.Ready)
    }

    override fun b(conversion: String?) {
        // Only conversions starting with blConversionEmail become Click events; null or any other
        // string is ignored, e.g. "blConversionEmailX" emits Click while "other" emits nothing.
        if (conversion?.startsWith("blConversionEmail") == true) {
            events.onNext(AdapterEvent.Click(conversion))
        }
    }

    override fun c() {
        events.onNext(AdapterEvent.Finished)
    }

    override fun f(libVersion: String?, message: String?) {
        Timber.e("$message $libVersion")
        events.onNext(AdapterEvent.Error("Failed: $message $libVersion"))
    }

    /**
     * Loads the creative from the definition.
     */
    override fun loadDefinition(definition: String) {
        blCore.r(viewProvider.view, definition)
    }

    override fun h() {
    }

    override fun i(libVersion: String?) {
    }

    override fun j() {
    }

    override fun k() {
        events.onNext(AdapterEvent.Error("Failed: BrightLine Manifest Unavailable"))
    }

    override fun l() {
    }

    override fun m(error: String?) {
        Timber.e(error)
        events.onNext(AdapterEvent.Error("Failed: $error"))
    }

    override fun n() {
        events.onNext(AdapterEvent.Error("Failed: BrightLine Ad Unavailable"))
    }

    // Creative opened: start handling the back key
    override fun o() {
        addKeyListeners()
        events.onNext(AdapterEvent.Opened)
    }

    override fun p() {
        // Android delivers key events, and with them the OnKeyListener set in addKeyListeners,
        // only to the focused view, so the web view takes focus here.
        blWebView.a()?.requestFocus()
    }

    override fun q() {
    }

    // Creative closed: stop handling the back key
    override fun r() {
        removeKeyListeners()
        events.onNext(AdapterEvent.Closed)
    }

    override fun s() {
    }

    override fun t() {
    }

    override fun dismiss() {
        blCore.l()
    }

    private fun initSdk() {
        // debugEnabled picks the dev or prod config token, and the tracking flag is passed
        // inverted, so a null or false tracking value sends true.
        blCore.m(
            when (debugEnabled) {
                true -> DEV_CONFIG_FETCH_TOKEN
                false -> PROD_CONFIG_FETCH_TOKEN
            },
            EVENT_UPLOAD_TOKEN,
            !isTrackingEnabled(trackingEnabled),
            WeakReference(this),
            this.context
        )
    }

    private fun removeKeyListeners() {
        blWebView.a()?.setOnKeyListener(null)
        // The unhandled-key listener API exists only from API 28, so older devices get only the
        // OnKeyListener; the field is cleared once its listener is removed.
        if (Build.VERSION.SDK_INT >= 28) {
            blWebView.a()?.removeOnUnhandledKeyEventListener(unhandledKeyListener)
            unhandledKeyListener = null
        }
    }

    private fun addKeyListeners() {
        blWebView.a()?.setOnKeyListener(BackKeyListener(blCore))
        if (Build.VERSION.SDK_INT >= 28) {
            unhandledKeyListener = UnhandledBackKeyListener(blCore)
            blWebView.a()?.addOnUnhandledKeyEventListener(unhandledKeyListener)
        }
    }

    private fun isTrackingEnabled(trackingState: kotlinx.coroutines.flow.StateFlow<Boolean?>) = trackingState.value ?: false

    private companion object {
        private const val DEV_CONFIG_FETCH_TOKEN = "https://services.brightline.tv/api/v2/config/1018"
        private const val PROD_CONFIG_FETCH_TOKEN = "https://services.brightline.tv/api/v2/config/1024"
        private const val EVENT_UPLOAD_TOKEN = "https://events.brightline.tv/track"
    }
}
