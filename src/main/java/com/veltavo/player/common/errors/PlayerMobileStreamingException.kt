package com.veltavo.player.common.errors

/**
 * Reported when playback is blocked because the device streams over mobile data and the playback
 * config does not allow it.
 */
class PlayerMobileStreamingException :
    PlayerException("Streaming over a mobile network is not allowed by the playback config")
