/*
 * Warning-only error reporting: each call writes one log line carrying the error code.
 */
package com.veltavo.player.common.utils

import com.veltavo.player.utils.log.PlayerLogger

/**
 * Reports, as a warning in the player log, the code of each playback error that goes to error
 * recovery.
 */
object ErrorReporter {
    private const val TAG = "ErrorReporter"

    fun report(errorCode: Int) {
        // Only logs; nothing is returned or kept.
        PlayerLogger.warnWithTag(TAG, "Playback error $errorCode reported")
    }
}
