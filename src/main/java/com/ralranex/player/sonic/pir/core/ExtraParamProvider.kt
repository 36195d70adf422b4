/*
 * Asynchronously supplies one wisteria parameter string for a given stream mode, content id and
 * playback session.
 */
package com.ralranex.player.sonic.pir.core

import com.veltavo.player.common.models.StreamMode

import io.reactivex.Single

interface ExtraParamProvider {
    fun fetchWisteriaParams(streamMode: StreamMode, contentId: String, playbackSessionId: String): Single<String>
}
