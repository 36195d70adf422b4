package com.veltavo.adtech.common

/**
 * A length of media time; the same type as [Duration2].
 */
typealias Duration = Duration2
