/*
 * Android build kinds, each with the lower-case label and player type it reports.
 */
package com.veltavo.adtech.common.models

/**
 * The kind of Android build the SDK runs in; [name] matches the platform name the app reports,
 * [label] is the form used inside measurement identifiers.
 */
enum class PlatformType(val label: String) {
    ANDROID("android"),
    ANDROIDTV("androidtv"),
    FIRETV("firetv"),
    /**
     * FIREOS is not a CTV build for isCtv; only ANDROIDTV and FIRETV are.
     */
    FIREOS("fireos");

    /** A connected TV build (Android TV, Fire TV). */
    val isCtv: Boolean
        get() = this == ANDROIDTV || this == FIRETV

    /** The player type a playback request names for this build. */
    val playerType: String
        get() = label
}
