/*
 * Internal serializable record of five required device strings, keyed by property names.
 */
package com.veltavo.adtech.nielsen.dcr.domain.denmark

import kotlinx.serialization.Serializable

@Serializable
internal data class NielsenDeviceInfoDK(
    val devId: String,
    val apn: String,
    val apv: String,
    val fpid: String,
    val fpcrtm: String
)
