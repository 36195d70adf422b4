/*
 * Gives Robolectric what video playback needs: Wi-Fi, registered H.264 and AAC decoders, a
 * MediaDrm shadow, an advertising-ID shadow, and display surfaces for SurfaceViews. setUp must run
 * before the player looks up codecs. showSurfaces then hands each SurfaceHolder callback a fixed
 * 1280x720 surface exactly once, tracked in a weak set, and playUntil or callers' own loops repeat
 * this while stepping the main looper. The two shadow classes take effect only when a test lists
 * them in its Robolectric config.
 */
package com.veltavo.tve

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.media.MediaCodecInfo
import android.media.MediaDrm
import android.media.MediaFormat
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import java.util.concurrent.atomic.AtomicInteger

/**
 * The host's side of a device that plays video, which Robolectric lacks: Wi-Fi, an H.264 and an AAC
 * decoder, a Widevine CDM ([WidevineDrm], registered with `@Config(shadows = ...)`) and a display
 * surface for the player's video view, as the compositor gives it.
 */
object PlayingDevice {

    /**
     * Both decoders are registered in ShadowMediaCodecList, which the player's codec lookup
     * consults.
     */
    fun setUp(vararg contexts: Context) {
        BackendRule.onWifi(*contexts)
        decoder(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720), MediaCodecInfo.CodecProfileLevel.AVCProfileHigh)
        decoder(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2), MediaCodecInfo.CodecProfileLevel.AACObjectLC)
    }

    private fun decoder(format: MediaFormat, profile: Int) {
        val mime = format.getString(MediaFormat.KEY_MIME)!!
        // The decoder name is built from the MIME type, e.g. "device.decoder.video/avc", so the
        // listed codec and the shadow decoder share a name.
        val name = "device.decoder.$mime"
        // Video decoders also advertise a flexible YUV 4:2:0 color format; audio decoders
        // advertise none.
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(false).setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(false)
                    .setProfileLevels(arrayOf(MediaCodecInfo.CodecProfileLevel().apply { this.profile = profile; level = 0x10000 }))
                    .apply { if (mime.startsWith("video/")) setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)) }
                    .build()
            ).build()
        )
        // Video frames pass through; each AAC frame gives its 1024 samples of 16-bit mono PCM.
        val decode = if (mime.startsWith("video/")) ShadowMediaCodec.CodecConfig.Codec { input, output -> output.put(input) }
        else ShadowMediaCodec.CodecConfig.Codec { input, output -> input.position(input.limit()); output.put(ByteArray(2048)) }
        // 64 KiB input and output buffers are large enough for the frames that the decode above
        // copies.
        ShadowMediaCodec.addDecoder(name, ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024, decode))
    }

    /** Gives each video view under [root] that the player listens to a 1280x720 surface; true when one was given. */
    fun showSurfaces(root: View): Boolean = surfaceViews(root).map { view ->
        val callbacks = shadowOf(view).fakeSurfaceHolder.callbacks.filter { shown.add(it) }
        // One Display serves all new callbacks of a view, and each gets surfaceCreated and then
        // surfaceChanged at 1280x720.
        if (callbacks.isNotEmpty()) Display(view).let { holder ->
            callbacks.forEach { it.surfaceCreated(holder); it.surfaceChanged(holder, 0, WIDTH, HEIGHT) }
        }
        // true for a view only when it handed a surface to at least one new callback, so the
        // result is false once all callbacks have one.
        callbacks.isNotEmpty()
    }.any { it }

    /**
     * Lets the screen's video play, its time running and its video view shown, until [done] holds, at
     * most a minute (the player's thread and the stand-ins' answers keep up in real time).
     */
    fun playUntil(activity: android.app.Activity, done: () -> Boolean) {
        // Real-time deadline, because the player's thread runs on the wall clock and not on the
        // looper's virtual time.
        val end = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < end) {
            // Each pass moves the looper 20 ms forward and then sleeps 2 ms of real time.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            // Views created during playback get their surface on the next pass.
            showSurfaces(activity.window.decorView)
            if (done()) return
            Thread.sleep(2)
        }
        throw AssertionError("condition not met in time")
    }

    /** The listeners that have their surface. */
    private val shown = java.util.Collections.newSetFromMap(java.util.WeakHashMap<SurfaceHolder.Callback, Boolean>())

    /**
     * Collects SurfaceViews depth-first in child order; a SurfaceView's own children are not
     * searched.
     */
    private fun surfaceViews(view: View): List<SurfaceView> = when (view) {
        is SurfaceView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { surfaceViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The compositor's surface of a video view. */
    private class Display(private val view: SurfaceView) : SurfaceHolder {
        /**
         * A SurfaceTexture-backed Surface sized to the same 1280x720 that surfaceChanged reports.
         */
        private val surface = Surface(SurfaceTexture(0).apply { setDefaultBufferSize(WIDTH, HEIGHT) })
        /**
         * Callbacks are registered on the view's fake holder, so the set they live in is the one
         * showSurfaces reads.
         */
        override fun addCallback(callback: SurfaceHolder.Callback) = shadowOf(view).fakeSurfaceHolder.addCallback(callback)
        override fun removeCallback(callback: SurfaceHolder.Callback) = shadowOf(view).fakeSurfaceHolder.removeCallback(callback)
        override fun isCreating() = false
        @Deprecated("") override fun setType(type: Int) = Unit
        override fun setFixedSize(width: Int, height: Int) = Unit
        override fun setSizeFromLayout() = Unit
        override fun setFormat(format: Int) = Unit
        override fun setKeepScreenOn(screenOn: Boolean) = Unit
        /**
         * No canvas is offered, so nothing draws onto this surface through the holder.
         */
        override fun lockCanvas(): Canvas? = null
        override fun lockCanvas(dirty: Rect?): Canvas? = null
        override fun unlockCanvasAndPost(canvas: Canvas) = Unit
        override fun getSurfaceFrame() = Rect(0, 0, WIDTH, HEIGHT)
        override fun getSurface() = surface
    }

    private const val WIDTH = 1280
    private const val HEIGHT = 720
}

/** The device's Widevine CDM: opens sessions and makes a key request from the init data; it holds no keys. */
@Implements(MediaDrm::class)
class WidevineDrm {
    /**
     * Each session gets a distinct ID, e.g. "session-1" and then "session-2", from the shared
     * counter.
     */
    @Implementation
    fun openSession(): ByteArray = "session-${sessions.incrementAndGet()}".toByteArray()

    @Implementation
    fun openSession(level: Int): ByteArray = openSession()

    /**
     * KeyRequest has no public constructor, so it is created and filled through reflection; its
     * data is the init data, or empty when none is given.
     */
    @Implementation
    fun getKeyRequest(scope: ByteArray, init: ByteArray?, mimeType: String?, keyType: Int, optionalParameters: HashMap<String, String>?): MediaDrm.KeyRequest =
        MediaDrm.KeyRequest::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance().also { request ->
            fun set(field: String, value: Any?) = MediaDrm.KeyRequest::class.java.getDeclaredField(field).apply { isAccessible = true }.set(request, value)
            set("mData", init ?: ByteArray(0))
            set("mDefaultUrl", "")
            set("mRequestType", MediaDrm.KeyRequest.REQUEST_TYPE_INITIAL)
        }

    /**
     * Every key response is refused, so no keys are ever loaded.
     */
    @Implementation
    fun provideKeyResponse(scope: ByteArray, response: ByteArray): ByteArray = throw android.media.DeniedByServerException("no keys")

    private companion object {
        // Shared by all MediaDrm instances, so session IDs never repeat within one JVM.
        val sessions = AtomicInteger()
    }
}

/** The device's Google Play services: its advertising ID, with ad tracking not limited by the user. */
@Implements(className = "com.google.android.gms.ads.identifier.AdvertisingIdClient", isInAndroidSdk = false)
class PlayServicesAdvertisingId {
    /**
     * Static, because the shadowed method is static; it always returns the same ID with
     * limitAdTracking false.
     */
    companion object {
        @JvmStatic
        @Implementation
        fun getAdvertisingIdInfo(context: Context): com.google.android.gms.ads.identifier.AdvertisingIdClient.Info =
            com.google.android.gms.ads.identifier.AdvertisingIdClient.Info("38400000-8cf0-11bd-b23e-10b96e40000d", false)
    }
}
