package com.veltavo.tve.ui.components.models

/** What the channel's playback is asked to do. */
enum class PlaybackAction { LOAD, STOP }
