package com.veltavo.player.tracks

/**
 * A fun interface, so a lambda implements selectAudioTrack; selectTextTrack defaults to doing
 * nothing.
 */
fun interface TrackSelectionCallback {
    fun selectAudioTrack(id: String)

    /**
     * an optional method, that will be notified when a TT track is selected
     */
    fun selectTextTrack(id: String?) {}
}
