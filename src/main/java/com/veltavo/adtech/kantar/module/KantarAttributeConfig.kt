/*
 * Picks the reporting endpoint by stream type and builds the attribute map from the client config;
 * both values are computed once, when the instance is built.
 */
package com.veltavo.adtech.kantar.module

import com.veltavo.adtech.core.models.StreamType
import com.veltavo.adtech.core.models.VideoMetadata
import com.veltavo.adtech.kantar.config.KantarConfig
import com.veltavo.adtech.kantar.domain.toAttributeValue

internal data class KantarAttributeConfig(
    val streamType: StreamType,
    val videoMetadata: VideoMetadata,
    val clientConfig: KantarConfig,
) {
    val endpoint: String =
        when (streamType) {
            // Only VOD uses the VOD endpoint; SIMULCAST, STARTOVER and any other type fall to the
            // live endpoint.
            StreamType.VOD -> clientConfig.settings.vodEndpoint
            else -> clientConfig.settings.liveEndpoint
        }

    val attributes: Map<String, Any> =
        mapOf("ct" to clientConfig.contentType.toAttributeValue())
}
