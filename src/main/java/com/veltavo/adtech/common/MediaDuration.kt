package com.veltavo.adtech.common

/** A length of media time (an offset between two [MediaPosition]s). */
typealias MediaDuration = Duration
