// Stand-in for the Mux Data core SDK's data models (SDK not served; shortened names as the callers
// use them): each is a set of named fields that goes into the beacon as it is.
package com.mux.stats.sdk.core.model

import java.util.Hashtable

/** Named values; null removes the field. */
open class Fields {
    val values: MutableMap<String, Any> = linkedMapOf()

    fun put(name: String, value: Any?) {
        if (value == null) values.remove(name) else values[name] = value
    }
}

/** A network request's measures. */
class b : Fields() {
    fun J(bytesLoaded: Long?) = put("request_bytes_loaded", bytesLoaded)
    fun K(cancel: String?) = put("request_cancel", cancel)
    fun L(error: String?) = put("request_error", error)
    fun M(errorText: String?) = put("request_error_text", errorText)
    fun N(hostName: String?) = put("request_hostname", hostName)
    fun O(loadDurationMs: Long?) = put("request_load_duration", loadDurationMs)
    fun P(mediaDurationMs: Long?) = put("request_media_duration", mediaDurationMs)
    fun Q(mediaStartTimeMs: Long?) = put("request_media_start_time", mediaStartTimeMs)
    fun R(renditionList: List<Any>?) = put("request_rendition_lists", renditionList)
    fun S(responseEnd: Long?) = put("request_response_end", responseEnd)
    fun T(headers: Hashtable<String, String>?) = put("request_response_headers", headers?.toMap())
    fun U(requestStart: Long?) = put("request_start", requestStart)
    fun V(type: String?) = put("request_type", type)
    fun W(url: String?) = put("request_url", url)
    fun X(videoHeight: Int?) = put("request_video_height", videoHeight)
    fun Y(videoWidth: Int?) = put("request_video_width", videoWidth)
}

/** Custom dimensions 1 to 10. */
class d : Fields() {
    fun y(value: String?) = put("custom_1", value)
    fun A(value: String?) = put("custom_2", value)
    fun B(value: String?) = put("custom_3", value)
    fun C(value: String?) = put("custom_4", value)
    fun D(value: String?) = put("custom_5", value)
    fun E(value: String?) = put("custom_6", value)
    fun F(value: String?) = put("custom_7", value)
    fun G(value: String?) = put("custom_8", value)
    fun H(value: String?) = put("custom_9", value)
    fun z(value: String?) = put("custom_10", value)
}

/** Player fields set by the customer. */
class PlayerFields : Fields() {
    fun A(experimentName: String?) = put("experiment_name", experimentName)
    fun B(cmcd: String?) = put("player_cmcd", cmcd)
}

/** Video fields; F is the source codec. */
class g : Fields() {
    fun F(codec: String?) = put("video_source_codec", codec)
}

/** View fields. */
class h : Fields()

/** All customer data of a view, keyed to the environment. */
class e(val envKey: String?, private var videoData: g, private var viewData: h) {
    private val playerData = PlayerFields()
    private var customData = d()

    fun p(): PlayerFields = playerData
    fun q(): g = videoData
    fun t(data: d) { customData = data }
    fun u(data: g) { videoData = data }
    fun v(data: h) { viewData = data }

    /** Every field, as the beacon carries it. */
    fun fields(): Map<String, Any> =
        playerData.values + videoData.values + viewData.values + customData.values
}
