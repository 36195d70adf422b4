package com.veltavo.player.volume

/**
 * Responsible to set the mute status of the player
 */
interface MuteControl {
    /**
     * Set the current mute status to muted or unmuted
     */
    fun setMuted(mute: Boolean)
}
