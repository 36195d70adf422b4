package com.veltavo.adtech.eventstreams.attributes

/**
 * Definition of flag attributes of a stream.
 */
interface FlagAttributes {
    /**
     * Indicate if a stream is flagged.
     */
    val isFlagged: Boolean
}
