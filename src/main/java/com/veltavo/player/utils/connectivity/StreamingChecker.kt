/*
 * A single yes-or-no query about whether streaming is allowed.
 */
package com.veltavo.player.utils.connectivity

interface StreamingChecker {
    fun isStreamingAllowed(): Boolean
}
