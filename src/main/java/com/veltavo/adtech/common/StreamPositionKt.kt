package com.veltavo.adtech.common

/**
 * Converts the [MediaPosition] into its corresponding `Pdt` (absolute date and time).
 *
 * This uses the relationship between Pdt and StreamPosition indicated by the [anchor] to convert time between the two bases
 */
fun MediaPosition.toPdt(anchor: PdtAnchor): Pdt =
    anchor.pdt.plus(durationSince(anchor.streamPosition))
