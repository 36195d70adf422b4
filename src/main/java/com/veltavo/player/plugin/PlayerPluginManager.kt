/*
 * Turns plugin factories into plugin instances and routes seek requests to the timeline manager
 * and the ad-tech plugin. At construction it registers itself as a lifecycle observer and
 * subscribes to the seek request stream, keeping that subscription in its composite disposable.
 * createPlugins resets the ad-tech feature flag and turns it on only when an ad-tech creator is
 * present. It builds that plugin with the shared ad-tech controller and keeps a reference to it so
 * later seek requests reach it.
 */
package com.veltavo.player.plugin

import com.veltavo.player.common.events.OverlayEventsProvider
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.plugin.PlayerPlugin
import com.veltavo.player.common.plugin.PlayerPluginFactory
import com.veltavo.player.config.PlayerConfig
import com.veltavo.player.events.PlayerEventListener
import com.veltavo.player.exoplayer.ExoPlayerWrapper
import com.veltavo.player.exoplayer.SeekRequestRelay
import com.veltavo.player.legacy.adtech.AdTechController
import com.veltavo.player.legacy.adtech.AdTechManager
import com.veltavo.player.legacy.adtech.AdTechLegacyPluginCompatibility
import com.veltavo.player.legacy.adtech.AdTechPluginCreator
import com.veltavo.player.timelinemanager.TimelineManagerController
import com.veltavo.player.timelinemanager.VodContentState
import com.veltavo.player.utils.lifecycle.LifecycleObserversManager
import com.veltavo.player.utils.lifecycle.PlayerLifecycleObserver
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

/**
 * [PlayerPluginManager] allows users to create plugin instances based provided creators.
 *
 */
internal class PlayerPluginManager(
    private val playerEvents: PlayerEventObservables,
    private val overlayEvents: OverlayEventsProvider,
    private val timelineManagerController: TimelineManagerController,
    timelineManagerFeatureConfigProvider: VodContentState,
    eventPublisher: PlayerEventListener,
    lifecycleObserversManager: LifecycleObserversManager,
    seekMediator: SeekRequestRelay,
    exoPlayerWrapper: ExoPlayerWrapper,
    timelineUpdateEventGenerator: AdTechManager
) : PlayerLifecycleObserver {

    override val compositeDisposable: CompositeDisposable = CompositeDisposable()

    private var adTechPlugin: AdTechLegacyPluginCompatibility? = null
    /**
     * Built once per manager from the constructor arguments and passed only to ad-tech creators,
     * so every ad-tech plugin made by this manager shares it.
     */
    private val adTechController = AdTechController(
        eventPublisher,
        exoPlayerWrapper,
        timelineUpdateEventGenerator,
        timelineManagerFeatureConfigProvider
    )

    /**
     * Replaced as a whole on each createPlugins call, so earlier plugins are not kept.
     */
    private var plugins: List<PlayerPlugin> = emptyList()

    init {
        lifecycleObserversManager.addObserver(this)

        // Each seek request goes first to the timeline manager when it is enabled, then to the
        // ad-tech plugin if one was created, so both can receive the same request.
        seekMediator.seekRequestStream
            .subscribe {
                if (timelineManagerController.isTimelineManagerEnabled()) {
                    timelineManagerController.seek(it)
                }
                adTechPlugin?.handleSeekRequest(it)
            }.addTo(compositeDisposable)
    }

    /**
     * Process [PlayerPluginFactory]s, converts them to [PlayerPlugin]s, and stores them.
     * @param pluginCreators a list of [PlayerPluginFactory] for converting to [PlayerPlugin]s.
     */
    fun createPlugins(pluginCreators: List<PlayerPluginFactory>) {
        // Cleared before mapping so the flag ends up true only when this call's list holds an
        // ad-tech creator.
        PlayerConfig.featureFlags.setAdTechEnabled(false)
        val plugins = pluginCreators.map {
            if (it is AdTechPluginCreator) {
                PlayerConfig.featureFlags.setAdTechEnabled(true)
                it.createPlugin(playerEvents, overlayEvents, adTechController).also { plugin ->
                    adTechPlugin = plugin
                }!!
            } else {
                it.createPlugin(playerEvents, overlayEvents)
            }
        }

        this.plugins = plugins
    }
}
