/*
 * Turns the platform's audio capability report into an ordered list of audio MIME types the player
 * may use, and republishes that list whenever the inputs change. The constructor publishes a first
 * list, registers the capabilities receiver and becomes the MediaRouter prepare-transfer listener.
 * Receiver callbacks, resume events and route transfers each rebuild the list through
 * buildSupportedMimeTypes. Every list is pushed into a BehaviorSubject, so a subscriber that
 * arrives late still gets the latest list. The receiver must stay registered until onDestroy
 * unregisters it.
 */
package com.veltavo.player.tracks

import android.content.Context
import android.provider.Settings
import androidx.media3.common.C
import androidx.media3.common.MimeTypes
import androidx.media3.exoplayer.audio.AudioCapabilities
import androidx.media3.exoplayer.audio.AudioCapabilitiesReceiver
import androidx.mediarouter.media.MediaRouter
import com.veltavo.player.common.events.LifecycleEvent
import com.veltavo.player.featureconfig.FeatureConfigProvider
import com.veltavo.player.utils.DeviceInfo
import com.veltavo.player.utils.isTelevision
import com.veltavo.player.utils.lifecycle.LifecycleObserversManager
import com.veltavo.player.utils.lifecycle.PlayerLifecycleObserver
import com.veltavo.player.utils.log.PlayerLogger
import com.google.common.util.concurrent.ListenableFuture
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import org.json.JSONObject

/**
 * An encapsulation of the [AudioCapabilities] used to build and maintain a list of audio capabilities
 */
internal class AudioCapabilitiesTracker(
    private val context: Context,
    lifecycleObserverManager: LifecycleObserversManager,
    audioCapabilitiesReceiver: AudioCapabilitiesReceiver? = null
) : PlayerLifecycleObserver, AudioCapabilitiesReceiver.Listener, MediaRouter.OnPrepareTransferListener {

    override val compositeDisposable: CompositeDisposable = CompositeDisposable()
    private val capabilitiesObservable: Observable<Array<String>>
    /**
     * Holds the latest published list and replays it to new subscribers. It is declared before the
     * init block, so it already exists when the first list is published there.
     */
    private val capabilitiesSubject = BehaviorSubject.create<Array<String>>()
    private val capabilitiesReceiver: AudioCapabilitiesReceiver
    /**
     * Read once at construction and reused on every rebuild.
     */
    private val isTvDevice = context.isTelevision()

    init {
        lifecycleObserverManager.addObserver(this)

        // Initialize Defaults
        val audioCapabilities = AudioCapabilities.getCapabilities(context)
        // This runs before capabilitiesObservable is assigned. The BehaviorSubject keeps the
        // value, so later subscribers still receive this first list.
        publishCapabilities(audioCapabilities, getExtraMimeTypes(), isCastSessionActive())

        // An injected receiver is used as given. Otherwise one is created with this tracker as its
        // listener.
        capabilitiesReceiver = audioCapabilitiesReceiver ?: AudioCapabilitiesReceiver(context, this)
        capabilitiesReceiver.register()

        // Register observers
        val mediaRouter = MediaRouter.getInstance(context)
        mediaRouter.setOnPrepareTransferListener(this)

        // hide() exposes the subject as a plain Observable, so callers cannot push values into it.
        capabilitiesObservable = capabilitiesSubject.hide()
    }

    override fun onAudioCapabilitiesChanged(audioCapabilities: AudioCapabilities) {
        publishCapabilities(audioCapabilities, getExtraMimeTypes(), isCastSessionActive())
    }

    /**
     * Only Amazon TV devices other than the two models in isFireTvModel are checked. On those
     * devices, the JSON in the global setting must have audiocaps.atmos.enabled set to true before
     * the E-AC3-JOC MIME is appended to the caller's list. If the setting is absent, nothing is
     * added. Malformed JSON or a missing key is logged and also adds nothing.
     */
    internal fun addAtmosMimeType(extraMimes: MutableList<String>) {
        if (isAtmosCapableAmazon()) {
            val audioPlatformSettings =
                Settings.Global.getString(context.contentResolver, "audio_platform_capabilities")
            audioPlatformSettings?.let {
                try {
                    val atmosCapabilities = JSONObject(it).getJSONObject("audiocaps")
                        .getJSONObject("atmos")
                    if (atmosCapabilities.getBoolean("enabled")) {
                        extraMimes.add("audio/eac3-joc")
                    }
                } catch (e: Exception) {
                    PlayerLogger.errorWithTagAndThrowable(
                        AudioCapabilitiesTracker::class.java.simpleName,
                        e,
                        "Failed to parse atmos capabilities."
                    )
                }
            }
        }
    }

    internal fun supportsMimeType(
        audioCapabilities: AudioCapabilities,
        extraMimes: List<String>,
        encoding: Int,
        mime: String
    ): Boolean {
        // True if the platform reports the encoding, or if the MIME was added through extraMimes.
        // This is how the setting-based Atmos detection can enable E-AC3-JOC when the platform
        // does not report it.
        return (audioCapabilities.supportsEncoding(encoding) || extraMimes.contains(mime))
    }

    internal fun getExtraMimeTypes(): List<String> {
        val extraMimes = mutableListOf<String>()
        addAtmosMimeType(extraMimes)
        return extraMimes
    }

    internal fun buildSupportedMimeTypes(
        audioCapabilities: AudioCapabilities,
        extraMimes: List<String>,
        isBluetoothActive: Boolean
    ): ArrayList<String> {
        // The order is E-AC3-JOC, E-AC3, AC3, then AAC. AAC is always added last, so the list is
        // never empty. For example, with Dolby disabled the result is just [MimeTypes.AUDIO_AAC].
        val formatTypes = ArrayList<String>()

        if (!isDolbyDisabled(isBluetoothActive)) {
            if (supportsMimeType(
                    audioCapabilities,
                    extraMimes,
                    C.ENCODING_E_AC3_JOC,
                    MimeTypes.AUDIO_E_AC3_JOC
                )
            ) {
                formatTypes.add(MimeTypes.AUDIO_E_AC3_JOC)
            }
            // The feature flag that skips the support check applies to E-AC3 and AC3 but not to
            // E-AC3-JOC.
            if (FeatureConfigProvider.isDolbyAudioSupportCheckDisabled() || supportsMimeType(
                    audioCapabilities,
                    extraMimes,
                    C.ENCODING_E_AC3,
                    MimeTypes.AUDIO_E_AC3
                )
            ) {
                formatTypes.add(MimeTypes.AUDIO_E_AC3)
            }
            if (FeatureConfigProvider.isDolbyAudioSupportCheckDisabled() || supportsMimeType(
                    audioCapabilities,
                    extraMimes,
                    C.ENCODING_AC3,
                    MimeTypes.AUDIO_AC3
                )
            ) {
                formatTypes.add(MimeTypes.AUDIO_AC3)
            }
        }
        formatTypes.add(MimeTypes.AUDIO_AAC)
        return formatTypes
    }
    fun getCapabilitiesObservable(): Observable<Array<String>> = capabilitiesObservable

    /**
     * Returns true only when a route is selected and that route is Bluetooth.
     */
    private fun isCastSessionActive(): Boolean {
        val mediaRouter = MediaRouter.getInstance(context)
        val routeInfo = mediaRouter.selectedRoute
        return routeInfo != null && routeInfo.isBluetooth
    }

    private fun isFireTvModel() =
        DeviceInfo.model == "AFTM" || DeviceInfo.model == "AFTB"
    private fun isAtmosCapableAmazon() =
        isTvDevice && DeviceInfo.manufacturer == "Amazon" && !isAmazonFireTv()

    private fun isAmazonFireTv() = isFireTvModel()
    private fun isDolbyDisabled(isBluetoothActive: Boolean): Boolean {
        // Dolby is off on the two Fire TV models whatever the route. On other devices it is off
        // only when the Dolby-over-Bluetooth flag is set and Bluetooth is active.
        return isAmazonFireTv() || (FeatureConfigProvider.isDolbyAudioOverBluetoothDisabled() && isBluetoothActive)
    }

    internal fun publishCapabilities(
        audioCapabilities: AudioCapabilities,
        extraMimes: List<String>,
        isBluetoothActive: Boolean
    ) {
        val formatTypes = buildSupportedMimeTypes(audioCapabilities, extraMimes, isBluetoothActive)
        capabilitiesSubject.onNext(formatTypes.toTypedArray())
    }

    /**
     * The default argument is evaluated on each call. Capabilities are re-read from the context
     * rather than taken from the receiver.
     */
    private fun refreshCapabilities(isBluetoothActive: Boolean = isCastSessionActive()) {
        val capabilities = AudioCapabilities.getCapabilities(context)
        publishCapabilities(
            capabilities,
            getExtraMimeTypes(),
            isBluetoothActive
        )
    }

    override fun onResume(lifecycleEvent: LifecycleEvent.OnResumeEvent) {
        super.onResume(lifecycleEvent)
        refreshCapabilities()
    }

    override fun onPrepareTransfer(
        fromRoute: MediaRouter.RouteInfo,
        toRoute: MediaRouter.RouteInfo
    ): ListenableFuture<Void>? {
        // Uses the destination route's Bluetooth flag, because the route being left may still be
        // the selected one at this point.
        refreshCapabilities(
            isBluetoothActive = toRoute.isBluetooth
        )
        return null
    }

    override fun onDestroy(lifecycleEvent: LifecycleEvent.OnDestroyEvent) {
        // Unregistering stops further onAudioCapabilitiesChanged callbacks after destruction.
        capabilitiesReceiver.unregister()
        super.onDestroy(lifecycleEvent)
    }

    companion object
}
