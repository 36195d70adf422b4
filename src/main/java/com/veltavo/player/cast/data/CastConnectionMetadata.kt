package com.veltavo.player.cast.data

/**
 * App data handed to the cast receiver when a cast session connects; each app supplies its own
 * implementation.
 */
interface CastConnectionMetadata
