/*
 * apiFramework holds the string that TimelineDataMapper writes into CompanionData for BrightLine
 * companions.
 */
package com.veltavo.adtech.sdk.brightline.observables

/**
 * The api frameworks of the VAST companions the BrightLine SDK renders; a linear ad's companion
 * with any other api framework is not shown by the BrightLine overlay.
 */
internal enum class BrightLineApiFramework(val apiFramework: String) {
    BRIGHTLINE("BrightLine"),
}
