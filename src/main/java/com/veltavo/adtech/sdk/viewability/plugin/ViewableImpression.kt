/*
 * Groups a trigger time with three string lists, one per viewability outcome.
 */
package com.veltavo.adtech.sdk.viewability.plugin

data class ViewableImpression(
    val triggerTime: Double,
    val viewable: List<String>,
    val notViewable: List<String>,
    val viewUndetermined: List<String>,
)
