/*
 * Builds comScore's streaming analytics objects and starts comScore's app-wide analytics with the
 * configured publisher.
 */
package com.veltavo.adtech.comscore.adapter

import android.content.Context
import com.comscore.Analytics
import com.comscore.PublisherConfiguration
import com.comscore.streaming.StreamingAnalytics
import com.veltavo.adtech.comscore.ComscoreMetadata

/**
 * Builds the comScore streaming analytics a playback session reports to.
 */
class StreamingAnalyticsFactory {
    /**
     * Each call makes a new instance.
     */
    fun build(): StreamingAnalytics = StreamingAnalytics()
}

/**
 * Registers the app's publisher with comScore (and its validation mode when the config asks for
 * it) and starts comScore analytics.
 */
internal fun initializeComscore(config: ComscoreMetadata, appContext: Context) {
    val configuration = Analytics.getConfiguration()
    // The publisher id comes straight from the config.
    configuration.addClient(PublisherConfiguration.Builder().publisherId(config.publisherId).build())
    if (config.enableValidationMode) {
        configuration.enableImplementationValidationMode()
    }
    // Starts only after the publisher client and any validation mode are set on the shared
    // configuration.
    Analytics.start(appContext)
}
