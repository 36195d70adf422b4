package com.veltavo.adtech.common.models

/**
 * The platform build under the name the playback-request and measurement modules use.
 */
typealias Platform2 = PlatformType
