/*
 * Sealed set of network loading events that all carry a loadTaskId, so the started, completed,
 * canceled and error reports for one request can be matched by that id.
 */
package com.veltavo.player.common.events

import com.veltavo.player.common.models.NetworkRequestDataType
import com.veltavo.player.common.models.NetworkRequestTrackType
import java.io.IOException

sealed class NetworkLoadEvent : SessionAware() {
    /**
     * A plain class, not a data class, so two instances compare by identity; the media start and
     * end times are in milliseconds.
     */
    class LoadStartedEvent(
        val loadTaskId: Long,
        val dataType: NetworkRequestDataType,
        val trackType: NetworkRequestTrackType,
        val hostName: String?,
        val requestUrl: String?,
        val videoWidth : Int,
        val videoHeight : Int,
        val mediaStartTimeMs: Long,
        val mediaEndTimeMs: Long
    ) : NetworkLoadEvent()

    /**
     * Bitrate is nullable, and responseHeaders maps each header name to its list of values.
     */
    class LoadCompletedEvent(
        val loadTaskId: Long,
        val bytesLoaded: Long,
        val bitrate: Int?,
        val responseHeaders: Map<String, List<String>>
    ) : NetworkLoadEvent()

    data class LoadCanceledEvent(
        val loadTaskId: Long,
        val dataType: NetworkRequestDataType,
        val trackType: NetworkRequestTrackType,
        val hostName: String?,
        val responseHeaders: Map<String, List<String>>
    ) : NetworkLoadEvent()

    /**
     * The error is nullable, so a failed load may arrive without an IOException.
     */
    data class LoadErrorEvent(
        val loadTaskId: Long,
        val dataType: NetworkRequestDataType,
        val trackType: NetworkRequestTrackType,
        val hostName: String?,
        val responseHeaders: Map<String, List<String>>,
        val error: IOException?
    ) : NetworkLoadEvent()
}
