package com.veltavo.player.ui.common.errors

/** An overlay id was registered twice. */
class OverlayAlreadyRegisteredException(overlayId: String) :
    IllegalStateException("Overlay $overlayId is already registered.")

/** Two overlays' policies have the same priority. */
class OverlayRankConflictException(id: String, rank: Int, allRanks: String) :
    IllegalStateException("Overlay $id has policy priority $rank, already used by another overlay ($allRanks).")

/** Two overlays have the same drawing order. */
class OverlayPriorityConflictException(id: String, zOrder: Int, allZOrders: String) :
    IllegalStateException("Overlay $id has priority $zOrder, already used by another overlay ($allZOrders).")
