/*
 * Holds device and app identifiers for a Polish-market Nielsen record as plain strings, keyed by
 * property name.
 */
package com.veltavo.adtech.nielsen.dcr.domain.poland

import kotlinx.serialization.Serializable

@Serializable
data class NielsenDeviceInfoPL(
    val devId: String,
    val apn: String,
    val apv: String,
    val fpid: String,
    val fpcrtm: String
)
