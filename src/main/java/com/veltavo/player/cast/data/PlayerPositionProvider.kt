/*
 * Single-method source of the content-time playhead; because the flag defaults to false, a plain
 * call follows the receiver while casting.
 */
package com.veltavo.player.cast.data

/**
 * Gives the playhead in content time: the receiver's position while casting, unless the caller
 * asks for the local player's.
 */
interface PlayerPositionProvider {
    fun getPlayerPositionInContentTimeMs(ignorePositionFromCast: Boolean = false): Long
}
