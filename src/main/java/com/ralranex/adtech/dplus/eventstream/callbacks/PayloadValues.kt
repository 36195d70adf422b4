package com.ralranex.adtech.dplus.eventstream.callbacks

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.MediaPosition

/** A position as payloads carry it: milliseconds. */
fun MediaPosition.positionValue(): Long = millis

/** A duration as payloads carry it: milliseconds. */
fun Duration.durationValue(): Long = millis
