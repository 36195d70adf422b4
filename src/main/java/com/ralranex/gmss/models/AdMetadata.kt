package com.ralranex.gmss.models

import kotlinx.serialization.Serializable

/**
 * Source metadata of an ad (ad system, ids, creative). Every field defaults to null, so missing keys
 * still decode.
 */
@Serializable
data class AdMetadata(
    val adId: String? = null,
    val campaignId: String? = null,
    val creativeId: String? = null,
    val advertiserId: String? = null,
    val creativeName: String? = null,
    val copyCode: String? = null,
    val adSystem: String? = null,
    val adSource: String? = null,
)
