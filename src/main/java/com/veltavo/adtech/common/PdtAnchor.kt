package com.veltavo.adtech.common

/**
 * The [PdtAnchor] class represents a positionally-anchored Pdt by relating [Pdt] (absolute time)
 * and [MediaPosition] (relative media time), which allows for conversions from and to either
 * (range based conversions from Pdts are relative to these values).
 *
 */
class PdtAnchor(
    val pdt: Pdt,
    val streamPosition: MediaPosition
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PdtAnchor) return false
        if (pdt != other.pdt) return false
        if (streamPosition != other.streamPosition) return false
        return true
    }

    /**
     * Consistent with equals. MediaPosition hashes by milliseconds, so anchors whose positions
     * differ only in unit are equal and hash alike.
     */
    override fun hashCode(): Int = pdt.hashCode() * 31 + streamPosition.hashCode()

    override fun toString(): String = "PdtAnchor(pdt=$pdt, streamPosition=$streamPosition)"
}
