package com.veltavo.player.featureconfig

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Feature config value naming the user subscription plans a feature is turned on for.
 */
@Serializable
data class UserPlanIdConfig(
    @SerialName("plan_ids")
    val planIds: List<String> = emptyList()
)
