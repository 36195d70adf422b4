/*
 * A plain three-value enum for how a stream entry is played.
 */
package com.ralranex.player.sonic.pir.model.response

enum class StreamModeType {
    LIVE,
    VOD,
    START_OVER,
}
