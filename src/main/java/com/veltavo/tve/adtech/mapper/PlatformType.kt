/*
 * Matches exact, case-sensitive enum names; any other string, such as "androidtv", gives ANDROID.
 */
package com.veltavo.tve.adtech.mapper

import com.veltavo.adtech.common.models.PlatformType

fun getPlatform(platformType: String): PlatformType {
    return when (platformType) {
        PlatformType.ANDROIDTV.name -> PlatformType.ANDROIDTV
        PlatformType.FIRETV.name -> PlatformType.FIRETV
        else -> PlatformType.ANDROID
    }
}
