/*
 * Holds device fields for serialization, each written under the key in its SerialName, so renaming
 * a property leaves the output unchanged.
 */
package com.veltavo.adtech.nielsen.dcr.domain.sweden

import com.veltavo.adtech.nielsen.dcr.domain.BooleanAsStringSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The uoo flag goes through its named serializer instead of the default Boolean one, and
 * hemUnknown is written as hem_unknown.
 */
@Serializable
class NielsenDeviceInfoSE(
    @SerialName("devId") val devId: String,
    @SerialName("apn") val apn: String,
    @SerialName("apv") val apv: String,
    @SerialName("uoo") @Serializable(BooleanAsStringSerializer::class) val uoo: Boolean,
    @SerialName("fpid") val fpid: String,
    @SerialName("fpcrtm") val fpcrtm: String,
    @SerialName("hem_unknown") val hemUnknown: String,
)
