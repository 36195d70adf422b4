package com.veltavo.adtech.nielsen.dcr.domain.sweden

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.nielsen.dcr.domain.LengthSerializer
import com.veltavo.adtech.nielsen.dcr.domain.YesNo
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized field names are the lowercase keys given in SerialName, and type uses its property
 * name, so renaming a Kotlin property leaves the output unchanged. The length field is written
 * through the serializer named on it rather than through the default for Duration.
 */
@Serializable
data class NielsenContentMetadataSE(
    val type: String,
    @SerialName("assetid") val assetid: String,
    @SerialName("program") val program: String,
    @SerialName("title") val title: String,
    @SerialName("length") @Serializable(LengthSerializer::class) val length: Duration,
    @SerialName("userid") val userid: String,
    @SerialName("clientpassparam") val clientpassparam: String,
    @SerialName("ispremiumcontent") val ispremiumcontent: YesNo,
    @SerialName("isautoplay") val isautoplay: YesNo,
    @SerialName("plugv") val plugv: String,
    @SerialName("playerv") val playerv: String,
    @SerialName("subbrand") val subbrand: String
)
