/*
 * Settings for periodic network status checks, decoded from a JSON feature value through the
 * snake_case keys below.
 */
package com.veltavo.player.featureconfig

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A key missing from the JSON keeps the default shown here; the URL stays null unless it is
 * supplied.
 */
@Serializable
data class NetworkStatusMonitorConfig(
    @SerialName("network_status_check_interval_ms")
    val networkStatusCheckIntervalMs: Int = 5000,
    @SerialName("network_status_check_count")
    val networkStatusCheckCount: Int = 50,
    @SerialName("network_status_check_timeout_ms")
    val networkStatusCheckTimeoutMs: Int = 5000,
    @SerialName("network_status_check_total_timeout_ms")
    val networkStatusCheckTotalTimeoutMs: Int = 10000,
    @SerialName("network_status_check_url")
    val networkStatusCheckUrl: String? = null,
)
