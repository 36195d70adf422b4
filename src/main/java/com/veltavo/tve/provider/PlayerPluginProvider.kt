/*
 * Assembles the plugin list for one player setup. It holds a Mux plugin built from the init data,
 * the injected progress-reporting and cast-analytics factories, and then every plugin the ad SDK
 * exposes. Only the Mux plugin is created on each call. The other entries are the same injected
 * instances every time.
 */
package com.veltavo.tve.provider

import com.veltavo.adtech.sdk.defaultsdk.AdSdk
import com.veltavo.castanalytics.CastPluginFactory
import com.veltavo.mux.MuxPlugin
import com.veltavo.player.common.plugin.PlayerPluginFactory
import com.veltavo.progress.ProgressReportingPluginFactory
import com.veltavo.tve.config.MuxConfigFactory
import com.veltavo.tve.player.PluginProvider
import com.veltavo.tve.player.model.PlayerInitParams

class PlayerPluginProvider(
    private val muxConfigProvider: MuxConfigFactory,
    private val adTechSDK: AdSdk,
    private val progressReportPluginCreator: ProgressReportingPluginFactory,
    private val castAnalyticsPluginCreator: CastPluginFactory,
) : PluginProvider {

    override fun createPlugins(params: PlayerInitParams): List<PlayerPluginFactory> =
        listOf<PlayerPluginFactory>(
            createMuxPlugin(params),
            progressReportPluginCreator,
            castAnalyticsPluginCreator,
        ) + adTechSDK.plugins

    private fun createMuxPlugin(params: PlayerInitParams): MuxPlugin {
        // The Mux config is derived from this call's player init data.
        val muxConfig = muxConfigProvider.buildMuxConfig(params.playerInitData)
        return MuxPlugin(params.playerContainer.context, muxConfig)
    }
}
