/*
 * Holds the overlay id, z-order index and overlay policy for construction.
 */
package com.veltavo.tve.player.overlay

class PlayerMetaDataConfig(
    val id: String,
    val zOrderIndex: Int,
    val policy: MetaDataOverlayPolicy
)
