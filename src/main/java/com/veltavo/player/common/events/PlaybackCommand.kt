/*
 * Sealed set of playback commands; every one is a singleton object except Seek, which carries a
 * target position in milliseconds.
 */
package com.veltavo.player.common.events

sealed class PlaybackCommand : SessionAware() {
    object PlayCommand : PlaybackCommand()
    object PauseCommand : PlaybackCommand()
    object StopCommand : PlaybackCommand()
    object ReleaseCommand : PlaybackCommand()
    data class Seek(val positionMs: Long) : PlaybackCommand()
    object RewindCommand : PlaybackCommand()
    object FastForwardCommand : PlaybackCommand()
    object NextCommand : PlaybackCommand()
    object PreviousCommand : PlaybackCommand()
    object RetryCommand: PlaybackCommand()
}
