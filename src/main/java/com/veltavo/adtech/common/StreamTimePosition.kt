package com.veltavo.adtech.common

/**
 * A stream position and the program date time there, under the name the ad skip rules use.
 */
typealias StreamTimePosition = PdtAnchor

/**
 * The stream position of the program date time [pdtMillis] (ms since the epoch), from [anchor].
 */
fun toMediaPosition(pdtMillis: Long, anchor: StreamTimePosition): MediaPosition = Pdt(pdtMillis).toStreamPosition(anchor)
