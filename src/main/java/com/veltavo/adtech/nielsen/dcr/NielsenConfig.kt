/*
 * Settings a Nielsen DCR integration must supply, with overridable defaults for queue size and
 * timeouts.
 */
package com.veltavo.adtech.nielsen.dcr

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.nielsen.dcr.domain.ChannelMap
import java.util.concurrent.TimeUnit

interface NielsenConfig {

  val apiKey: String
  val clientId: String
  val channelMap: ChannelMap?
  val sdkVersion: String
  val apiEndpoint: String
  val maxQueueSize: Int
    get() = 25
  /**
   * 25 * 3 * 20 * 1000 ms is 1,500,000 ms, or 25 minutes.
   */
  val sessionTimeout: Duration
    get() = Duration(25 * 3 * 20 * 1000L, TimeUnit.MILLISECONDS)
  val requestTimeout: Duration
    get() = Duration(10 * 1000L, TimeUnit.MILLISECONDS)
  val settings: NielsenCountry
  val appVersion: String
}
