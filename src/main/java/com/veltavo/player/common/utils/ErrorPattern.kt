/*
 * Table of codec failure signatures and their reported codes, read through the companion list.
 */
package com.veltavo.player.common.utils

/**
 * A codec failure signature looked for in a MediaCodec.CodecException's stack trace text, with the
 * error code it is reported under. [patterns] is searched in order, so the first match wins.
 * Codes sit in the decoding range (4000) plus the platform codec status they stand for.
 */
data class ErrorPattern(val pattern: String, val errorType: Int) {
    companion object {
        /**
         * The first two codes sit outside the 4000-plus-status scheme. Put a more specific
         * signature ahead of any broader one whose text it contains, or the broader one wins.
         */
        val patterns: List<ErrorPattern> = listOf(
            ErrorPattern("ERROR_INSUFFICIENT_RESOURCE", 5100),
            ErrorPattern("ERROR_RECLAIMED", 5101),
            ErrorPattern("error_neg_12", 4012), // NO_MEMORY
            ErrorPattern("error_neg_32", 4032), // DEAD_OBJECT
            ErrorPattern("error_neg_38", 4038), // INVALID_OPERATION
        )
    }
}
