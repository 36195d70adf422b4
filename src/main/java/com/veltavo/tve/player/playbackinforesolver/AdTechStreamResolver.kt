/*
 * Supplies the wisteria parameter string for a stream by passing the content id, playback session
 * id and stream mode to the ad SDK's playback source, and returns its result unchanged.
 */
package com.veltavo.tve.player.playbackinforesolver

import com.veltavo.adtech.sdk.defaultsdk.AdSdk
import com.veltavo.player.common.models.StreamMode
import com.ralranex.player.sonic.pir.core.ExtraParamProvider
import io.reactivex.Single

internal class AdTechStreamResolver(
    private val defaultAdTechSdk: AdSdk
) : ExtraParamProvider {

    override fun fetchWisteriaParams(
        streamMode: StreamMode,
        contentId: String,
        playbackSessionId: String): Single<String> {
        return defaultAdTechSdk.playbackSource.fetchStreamUrl(
            contentId, playbackSessionId, streamMode)
    }
}
