/*
 * Device kinds, each with the lower-case segment it adds to platform names.
 */
package com.veltavo.adtech.common.models

/**
 * The kind of device the SDK runs on; [value] is its path segment in platform names
 * (for example "android/tablet").
 */
enum class FormFactor(val value: String) {
    MOBILE_PHONE("phone"),
    TABLET("tablet"),
    CONNECTED_TV("tv"),
}
