package com.veltavo.adtech.sdk.defaultsdk

import com.veltavo.player.common.models.StreamMode
import io.reactivex.Single

/**
 * Fetches playback data
 */
public interface StreamUrlSource {
    /**
     * Returns the stream url for given media and playback ids
     */
    public fun fetchStreamUrl(mediaId: String, playbackId: String, streamMode: StreamMode): Single<String>
}
