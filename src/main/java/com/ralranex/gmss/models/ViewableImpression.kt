/*
 * Serializable record of an impression's view-tracking data: optional id, on-screen time and
 * percent, plus three string lists.
 */
package com.ralranex.gmss.models

import kotlinx.serialization.Serializable

@Serializable
data class ViewableImpression(
    val id: String? = null,
    val inScreenTime: Double? = null,
    val inScreenPercent: Double? = null,
    val viewable: List<String>,
    val notViewable: List<String>,
    val viewUndetermined: List<String>
)
