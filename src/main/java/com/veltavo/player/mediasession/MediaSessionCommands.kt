package com.veltavo.player.mediasession

import androidx.media3.common.Player

/**
 * Utility object to construct specific command sets for [androidx.media3.session.MediaSession] clients.
 *
 * Centralizes command availability logic, determining exactly which actions (Play, Pause, Seek, etc.)
 * are exposed to external controllers like Bluetooth devices, System UI, or Android Auto.
 */
internal object MediaSessionCommands {

    /**
     * Standard playback commands (Play/Pause, Seek Back/Forward, Seek to default position,
     * Seek in current item).
     * Adds Previous/Next media item and Previous/Next commands when running on TV.
     */
    fun createPlaybackCommands(isTelevision: Boolean): Player.Commands {
        // Play/pause plus seeking inside the current item, the same base as createBasicCommands.
        val commandsBuilder = Player.Commands.Builder()
            .add(Player.COMMAND_PLAY_PAUSE)
            .add(Player.COMMAND_SEEK_BACK)
            .add(Player.COMMAND_SEEK_FORWARD)
            .add(Player.COMMAND_SEEK_TO_DEFAULT_POSITION)
            .add(Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM)

        // Skip commands are exposed only on TV, so other devices show no next or previous action.
        if (isTelevision) {
            commandsBuilder
                .add(Player.COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM)
                .add(Player.COMMAND_SEEK_TO_NEXT_MEDIA_ITEM)
                .add(Player.COMMAND_SEEK_TO_NEXT)
                .add(Player.COMMAND_SEEK_TO_PREVIOUS)
        }

        return commandsBuilder.build()
    }

    /**
     * Empty command set.
     * Used to completely restrict capabilities, e.g. while video is restricted on
     * Android Automotive.
     */
    fun createEmptyCommands(): Player.Commands {
        // A builder with nothing added produces a set that allows no command.
        return Player.Commands.Builder().build()
    }

    /**
     * Minimal command set for live/constrained streams (e.g., Start-Over).
     * It allows Play/Pause and seeking within the current item, but excludes
     * Next/Previous skip commands.
     */
    fun createBasicCommands(): Player.Commands {
        // Holds the same five commands as the non-TV playback set; they differ only in that this
        // set never gets skip commands on TV.
        return Player.Commands.Builder()
            .add(Player.COMMAND_PLAY_PAUSE)
            .add(Player.COMMAND_SEEK_BACK)
            .add(Player.COMMAND_SEEK_FORWARD)
            .add(Player.COMMAND_SEEK_TO_DEFAULT_POSITION)
            .add(Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM)
            .build()
    }
}
