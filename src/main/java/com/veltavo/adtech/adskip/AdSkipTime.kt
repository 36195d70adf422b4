/*
 * Converts a player StreamTime into a StreamTimePosition, and a Long cap into a MediaPosition
 * against that stream time.
 */
package com.veltavo.adtech.adskip

import com.veltavo.adtech.common.StreamTimePosition
import com.veltavo.adtech.common.toMediaPosition
import com.veltavo.adtech.core.modules.events.StreamTime

fun StreamTime.toAdSkipPosition() = StreamTimePosition(stream(), streamPosition)

fun Long.timeCapFromStream(streamTime: StreamTime) = toMediaPosition(this, streamTime.toAdSkipPosition())
