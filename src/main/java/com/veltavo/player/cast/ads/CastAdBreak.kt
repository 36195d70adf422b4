package com.veltavo.player.cast.ads

/**
 * An ad break of the content playing on the receiver; [duration] is in milliseconds.
 */
data class CastAdBreak(val duration: Long)
