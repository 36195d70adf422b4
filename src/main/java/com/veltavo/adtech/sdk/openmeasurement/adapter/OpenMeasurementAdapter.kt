/*
 * Turns ad events published on a subject into Open Measurement calls, handled on the main thread
 * and kept to at most one ad session at a time. Construction posts SDK activation to the main
 * looper and loads the OMID JS script, trying a remote endpoint first and a local file if that
 * fails. start() must then be called before any event is acted on. An ad start needs the SDK
 * active and the script loaded: it builds a session with the verification resources, registers the
 * player view and the obstructions recorded by an earlier obstruction event, then reports loaded,
 * media start and impression.
 */
package com.veltavo.adtech.sdk.openmeasurement.adapter

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.SchedulerProvider
import com.veltavo.adtech.common.extensions.addTo
import com.veltavo.adtech.sdk.openmeasurement.models.AdEvent
import com.veltavo.adtech.sdk.openmeasurement.repository.OpenMeasurementRepository
import com.veltavo.player.common.models.timeline.vastdata.AdBreakData
import com.veltavo.player.common.models.timeline.vastdata.LinearAdData
import com.iab.omid.library.discovery2.Omid
import com.iab.omid.library.discovery2.adsession.AdEvents
import com.iab.omid.library.discovery2.adsession.AdSession
import com.iab.omid.library.discovery2.adsession.AdSessionConfiguration
import com.iab.omid.library.discovery2.adsession.AdSessionContext
import com.iab.omid.library.discovery2.adsession.CreativeType
import com.iab.omid.library.discovery2.adsession.FriendlyObstructionPurpose
import com.iab.omid.library.discovery2.adsession.ImpressionType
import com.iab.omid.library.discovery2.adsession.Owner
import com.iab.omid.library.discovery2.adsession.Partner
import com.iab.omid.library.discovery2.adsession.VerificationScriptResource
import com.iab.omid.library.discovery2.adsession.media.InteractionType
import com.iab.omid.library.discovery2.adsession.media.MediaEvents
import com.iab.omid.library.discovery2.adsession.media.PlayerState
import com.iab.omid.library.discovery2.adsession.media.Position
import com.iab.omid.library.discovery2.adsession.media.VastProperties
import com.ralranex.adtech.ad.ui.event.ObstructionEvent
import com.ralranex.adtech.ad.ui.event.ObstructionEvent.ObstructionType
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import timber.log.Timber
import java.lang.ref.WeakReference
import java.net.MalformedURLException
import java.net.URL

/**
 * Bridges player ad events to an Open Measurement ad session. Each ad start builds a new session,
 * finishing any earlier one, and ending, pausing or muting tears it down. All later media calls go
 * through nullable references, so events that arrive with no session do nothing.
 */
class OpenMeasurementAdapter
/**
 * Creates an OpenMeasurementAdapter instance.
 *
 * Initializes the adapter and activates the Open Measurement SDK.
 * Subscribes to OMID JavaScript library provided by [openMeasurementRepository].
 */
internal constructor(
    private val context: Context,
    private val openMeasurementRepository: OpenMeasurementRepository,
    private val useSandboxEndpoint: Boolean,
    mediaEventProvider: (AdSession) -> MediaEvents = MediaEvents::createMediaEvents,
    private val schedulerProvider: SchedulerProvider = SchedulerProvider.create(),
    scriptUrl: String? = null,
) : OpenMeasurementTracker {

    // Set only by the load subscription in init; until it arrives, startSession returns early and
    // no session can be created.
    private var omidJsScript: String? = null
    private var adSession: AdSession? = null
    private var adEvents: AdEvents? = null
    private var mediaEvents: MediaEvents? = null
    // Held weakly so the adapter does not keep the player view alive; it is read once, when each
    // session starts.
    private var playerViewRef: WeakReference<FrameLayout>? = null
    // Comes from the latest AdObstructingChange and is applied only when the next session starts,
    // not to one already running.
    private var obstructions: List<ObstructionEvent>? = null
    private val mediaEventsFactory: (AdSession) -> MediaEvents = mediaEventProvider
    private val disposables = CompositeDisposable()
    // Fixed volume of 1.0, passed to the media start call.
    private val videoVolume: Float = 1.0f
    // A PublishSubject does not replay, so events published before start() subscribes are dropped.
    override val eventSubject = PublishSubject.create<AdEvent>()

    init {
        val handler = Handler(Looper.getMainLooper())
        // Activation is posted rather than run inline, so it happens after the constructor
        // returns. startAdBreak's isActive check fails for any start handled before then.
        handler.post { activateOmSdk() }

        // A configured script URL wins; otherwise the sandbox flag picks which remote endpoint is
        // tried. The local fallback is the same either way.
        val jsEndpoint = scriptUrl ?: if (useSandboxEndpoint) OM_VALIDATION_JS_ENDPOINT_DEV else OM_VALIDATION_JS_ENDPOINT

        // The latest OMID JS library is fetched first.
        // In case of failure the OMID JS lib provided locally is used.
        openMeasurementRepository.getOmidJs(jsEndpoint)
            .onErrorResumeNext {
                Timber.d("Failed to load remote OM SDK JS library. Fallback to load from local file.")
                // Only an error from the remote fetch reaches this fallback. A local load error
                // goes to the error callback below and leaves the script null.
                OpenMeasurementScriptLoader.loadScriptAsync(context)
            }
            .subscribe({ omidJsScript = it }, { Timber.e("Failed to load OM SDK JS library") })
            .addTo(disposables)
    }

    private fun activateOmSdk() {
        Omid.activate(context)
        Omid.updateLastActivity()
    }

    /**
     * Subscribes to the event published by the [eventSubject] property.
     */
    override fun start() {
        // observeOn the main thread means dispatchEvent, and so every read and write of the
        // session fields, runs on that one thread.
        eventSubject
            .observeOn(schedulerProvider.mainThread())
            .subscribe { dispatchEvent(it) }
            .addTo(disposables)
    }

    private fun notifyAdLoaded(position: Position) {
        // Marks the ad as non-skippable and autoplaying, at the break position.
        val adLoadedEvent = VastProperties.createVastPropertiesForNonSkippableMedia(true, position)
        adEvents?.loaded(adLoadedEvent)
    }

    private fun endAdSession() {
        // Obstructions are removed before finish. Nulling mediaEvents afterwards turns later media
        // calls into no-ops until a new session starts.
        adSession?.removeAllFriendlyObstructions()
        adSession?.finish()
        adSession = null
        mediaEvents = null
    }

    private fun createAdSession(scriptInfo: String, verifications: List<LinearAdData.Verification>): AdSession {
        // Video creative with a viewable impression; impression and media events are both owned
        // natively, and verification scripts are not isolated.
        val adSessionConfig = AdSessionConfiguration.createAdSessionConfiguration(
            CreativeType.VIDEO,
            ImpressionType.VIEWABLE,
            Owner.NATIVE,
            Owner.NATIVE,
            false,
        )
        // Native context built from the loaded JS and the verification resources, with no content
        // URL and no custom reference data.
        val adSessionContext = AdSessionContext.createNativeAdSessionContext(
            Partner.createPartner(PARTNER_NAME, PARTNER_VERSION),
            scriptInfo,
            createVerificationScripts(verifications),
            null,
            null
        )

        return AdSession.createAdSession(adSessionConfig, adSessionContext)
    }

    private fun createVerificationScripts(verifications: List<LinearAdData.Verification>): List<VerificationScriptResource> {
        // Each verification is mapped on its own, and a bad one becomes null and is dropped. For
        // example, three entries where one has a malformed URL give two resources; an empty list
        // gives none.
        return verifications.map { verification ->
            var verificationScript: VerificationScriptResource? = null
            try {
                val scriptUrl = URL(verification.verificationScript)
                verificationScript = VerificationScriptResource.createVerificationScriptResourceWithParameters(
                    verification.vendorKey,
                    scriptUrl,
                    verification.verificationParameters
                )
            } catch (e: MalformedURLException) {
                Timber.e("Malformed verification script URL: ${e.message}")
            } catch (e: IllegalArgumentException) {
                Timber.e("Invalid verification parameters: ${e.message}")
            }

            verificationScript
        }.filterNotNull()
    }

    /**
     * Unsubscribes the OpenMeasurementAdapter from the Observable
     * for handling errors and events triggered by the adapter.
     */
    override fun release() {
        // clear() disposes the current subscriptions but, unlike dispose(), lets later ones be
        // added, so start() can subscribe again.
        disposables.clear()
        // An open session is reported as skipped before it ends; with no session, both steps do
        // nothing.
        terminateSession()
    }

    private fun dispatchEvent(event: AdEvent) {
        when (event) {
            is AdEvent.AdStarted -> startAdBreak(event.duration, event.type, event.verifications)
            is AdEvent.AdPaused -> {
                mediaEvents?.complete()
                endAdSession()
            }
            is AdEvent.AdResumed -> mediaEvents?.firstQuartile()
            is AdEvent.AdSkipped -> mediaEvents?.adUserInteraction(InteractionType.CLICK)
            is AdEvent.AdDismissed -> mediaEvents?.volumeChange(videoVolume)
            is AdEvent.AdClicked -> mediaEvents?.pause()
            is AdEvent.AdMuted -> terminateSession()
            is AdEvent.AdUnmuted -> mediaEvents?.bufferStart()
            is AdEvent.AdCompleted -> {
                mediaEvents?.midpoint()
            }
            is AdEvent.AdBreakStarted -> mediaEvents?.thirdQuartile()
            is AdEvent.AdBreakEnded -> mediaEvents?.bufferFinish()
            is AdEvent.AdExpanded -> mediaEvents?.resume()
            is AdEvent.AdCollapsed -> {
                Timber.e("Omid updateLastActivity")
                Omid.updateLastActivity()
            }
            is AdEvent.FullScreenChange -> mediaEvents?.playerStateChange(
                if (event.isFullScreen) PlayerState.FULLSCREEN else PlayerState.NORMAL
            )

            is AdEvent.AdObstructingChange -> {
                // Only stored here; the view and obstructions take effect at the next session
                // start.
                playerViewRef = event.adView
                obstructions = event.obstructions
            }
        }
    }

    private fun terminateSession() {
        mediaEvents?.skipped()
        endAdSession()
    }

    private fun startAdBreak(
        duration: Duration,
        type: AdBreakData.AdBreakType,
        verifications: List<LinearAdData.Verification>?
    ) {
        // Without an active SDK nothing is reported, and any existing session is left as it is.
        if (!Omid.isActive()) {
            Timber.e("Omid not active")
            return
        }

        // Null verifications skip session creation. An empty list still creates a session, just
        // without verification scripts.
        verifications?.let {
            startSession(verifications)
        }

        // This may be the session from an earlier start, when no new one was created or creation
        // failed, and it is then reported loaded and started again.
        adSession?.let {
            notifyAdLoaded(type.toAdPosition())
            // Duration is passed in seconds, keeping the fraction: 15.7 s stays 15.7.
            mediaEvents?.start(duration.seconds.toFloat(), videoVolume)
            // Impression is reported last, after loaded and media start.
            adEvents?.impressionOccurred()
        }
    }

    private fun startSession(verifications: List<LinearAdData.Verification>) {
        // With no script yet, the current session is kept untouched.
        val js = omidJsScript ?: return

        try {
            // The new session is built before the old one ends, so if creation throws, the
            // previous session stays in place.
            val newSession = createAdSession(js, verifications)
            endAdSession()
            adSession = newSession
        } catch (exception: IllegalArgumentException) {
            Timber.e("Failed to start OM ad session: ${exception.message}")
            return
        }

        // Both event objects are created from the new session before adSession.start() below,
        // which the OMID library requires.
        adEvents = AdEvents.createAdEvents(adSession)
        // The factory is injectable and defaults to MediaEvents.createMediaEvents.
        mediaEvents = mediaEventsFactory(adSession!!)

        adSession?.also { adSession ->
            playerViewRef?.get()
                ?.let {
                    // Obstruction views are looked up by id under the registered player view; a
                    // missing view, or one that is not VISIBLE, is skipped.
                    adSession.registerAdView(it)
                    obstructions?.forEach { obstruction ->
                        val view = it.findViewById<View>(obstruction.viewId)
                        if (view?.visibility == View.VISIBLE) {
                            adSession.addFriendlyObstruction(
                                view,
                                obstruction.type.toObstructionPurpose(),
                                null
                            )
                        }
                    }
                }
                ?: run { Timber.d("Player view or obstructions is null") }
            // The session starts even when no player view was available to register.
            adSession.start()
        }
    }

    private fun ObstructionType.toObstructionPurpose(): FriendlyObstructionPurpose {
        return when (this) {
            ObstructionType.VIDEO_CONTROLS -> FriendlyObstructionPurpose.VIDEO_CONTROLS
            ObstructionType.CLOSE_AD -> FriendlyObstructionPurpose.CLOSE_AD
            ObstructionType.OTHER -> FriendlyObstructionPurpose.OTHER
        }
    }

    private fun AdBreakData.AdBreakType.toAdPosition(): Position {
        return when (this) {
            AdBreakData.AdBreakType.PREROLL -> Position.PREROLL
            AdBreakData.AdBreakType.MIDROLL -> Position.MIDROLL
            AdBreakData.AdBreakType.POSTROLL -> Position.POSTROLL
            // An UNKNOWN break type is reported as a standalone ad.
            AdBreakData.AdBreakType.UNKNOWN -> Position.STANDALONE
        }
    }

    companion object {
        /**
         * OMID SDK Partner Information
         */
        private const val PARTNER_NAME = "ExamplePartner"
        private const val PARTNER_VERSION = "2.4.0"
        /**
         * Used only when no script URL is passed in and the sandbox flag is off.
         */
        private const val OM_VALIDATION_JS_ENDPOINT = "https://prod-open-measurement.example/omsdk-v1.js"
        private const val OM_VALIDATION_JS_ENDPOINT_DEV = "https://dev-open-measurement.example/omsdk-v1.js"
    }
}
