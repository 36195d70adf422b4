/*
 * One ad's comScore advertisement description, with the enums its labels draw on.
 */
package com.veltavo.adtech.comscore.domain.models

/**
 * One ad as comScore counts it, in the labels of its advertisement metadata; [length] in
 * milliseconds; [position] null when the break's place is unknown.
 */
data class AdMetadata(
    val uniqueId: String,
    val title: String,
    val siteId: String?,
    val server: String,
    val length: Long,
    val customLabels: Map<String, String>,
    val position: AdPosition?,
    val owner: AdOwner,
    val deliveryType: AdDeliveryType,
) {
    enum class AdDeliveryType { NATIONAL }

    /**
     * adMetadataFactory uses the three ON_DEMAND positions only for VOD, LIVE for every ad
     * elsewhere, and OTHER for an unknown VOD break.
     */
    enum class AdPosition { ON_DEMAND_PRE_ROLL, ON_DEMAND_MID_ROLL, ON_DEMAND_POST_ROLL, LIVE, OTHER }

    enum class AdOwner { MULTIPLE }
}
