package com.veltavo.adtech.nielsen.dcr.domain

data class ChannelMap(
  val mappings: List<ChannelMapping>,
  val defaultSubbrand: String?,
  val defaultStationId: String? = null,
  val defaultSubbrandForLive: String? = null,
  val defaultSubbrandForVod: String? = null,
) {
  /**
   * The key is channelId, and the value is subbrand
   */
  private val subbrandMap: Map<String, String> = mappings
    .filter { it.subbrand != null }
    .associate { it.channelId to it.subbrand!! }

  /**
   * The key is channelId, and the value is stationId
   */
  private val stationIdMap: Map<String, String> = mappings
    .filter { it.stationId != null }
    .associate { it.channelId to it.stationId!! }

  /**
   * The key is channelId, and the value is clientPassParam
   */
  private val clientPassParamMap: Map<String, String> = mappings
    .filter { it.clientPassParam != null }
    .associate { it.channelId to it.clientPassParam!! }

  /**
   * data class representing a channel mapping and its metadata values.
   *
   * @property channelId the channel id to map.
   * @property subbrand the sub-brand for the [channelId]
   * @property stationId the "station id" to use for the [channelId]
   * @property clientPassParam the client pass param for the [channelId]
   */
  data class ChannelMapping(
    val channelId: String,
    val subbrand: String?,
    val stationId: String?,
    val clientPassParam: String?,
  )

  /**
   * A mapped subbrand wins. Otherwise the default follows isLive: null uses defaultSubbrand, true
   * uses the live default, false uses the VOD default. If that default is null, an empty string is
   * returned.
   */
  fun getSubbrand(delineationId: String, isLive: Boolean? = null): String {
    return subbrandMap.getOrElse(delineationId) {
      when (isLive) {
        null -> defaultSubbrand
        true -> defaultSubbrandForLive
        else -> defaultSubbrandForVod
      } ?: ""
    }
  }

  /**
   * Unmapped channels use defaultStationId, or an empty string when it is null.
   */
  fun getStationId(delineationId: String): String = stationIdMap.getOrElse(delineationId) {
    defaultStationId ?: ""
  }

  /**
   * No default exists here, so unmapped channels always get an empty string.
   */
  fun getClientPassParam(delineationId: String): String =
    clientPassParamMap.getOrElse(delineationId) {
      ""
    }
  companion object {
    /**
     * Has no mappings and null defaults, so every lookup returns an empty string.
     */
    fun empty() = ChannelMap(emptyList(), null, null)
  }
}
