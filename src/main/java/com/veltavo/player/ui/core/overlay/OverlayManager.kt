package com.veltavo.player.ui.core.overlay

import android.view.View
import android.view.ViewGroup
import androidx.core.view.descendants
import com.veltavo.player.ui.common.errors.OverlayAlreadyRegisteredException
import com.veltavo.player.ui.common.errors.OverlayPriorityConflictException
import com.veltavo.player.ui.common.errors.OverlayRankConflictException
import com.veltavo.player.ui.common.overlay.Overlay

class OverlayManager {

    /**
     * Registered overlays sorted by priority, lowest z-order first; rebuilt on every register.
     */
    var overlayList: List<Overlay> = emptyList()

    private val entriesById = mutableMapOf<String, OverlayEntry>()

    private val visibleOverlayIds = mutableSetOf<String>()

    /**
     * Represents an entry in the overlay manager.
     *
     * @property overlay The [Overlay] instance associated with this entry.
     * @property viewIndex The index of the [Overlay]'s view.
     */
    class OverlayEntry(
        val overlay: Overlay,
        val viewIndex: Int
    )

    /**
     * Unregistered IDs are ignored, so the visible set holds only registered IDs.
     */
    fun show(overlayId: String) {
        if (getOverlay(overlayId) != null) {
            visibleOverlayIds.add(overlayId)
        }
    }

    fun checkNotRegistered(overlayId: String) {
        if (entriesById.containsKey(overlayId)) {
            throw OverlayAlreadyRegisteredException(overlayId)
        }
    }

    /**
     * Checks if there is another overlay with the same rank.
     *
     * @param newOverlay the overlay to check for rank uniqueness.
     */
    private fun checkPriorityUnique(newOverlay: Overlay) {
        // Ranks must be unique, so the rank comparison in evaluation never ties between two
        // registered overlays.
        entriesById.values.forEach { existing ->
            if (existing.overlay.playbackState.priority == newOverlay.playbackState.priority) {
                throw OverlayRankConflictException(
                    id = newOverlay.id,
                    rank = newOverlay.playbackState.priority,
                    allRanks = entriesById.map { entry -> entry.value.overlay.playbackState.priority }.joinToString()
                )
            }
        }
    }

    /**
     * Priorities must be unique as well, so sorting by priority gives one fixed z-order.
     */
    private fun checkOrderUnique(overlay: Overlay) {
        entriesById.values.forEach { entry ->
            if (entry.overlay.priority == overlay.priority) {
                throw OverlayPriorityConflictException(
                    id = overlay.id,
                    zOrder = overlay.priority,
                    allZOrders = entriesById.map { it.value.overlay.priority }.joinToString()
                )
            }
        }
    }

    /**
     * Given a child view, finds the first registered [Overlay] whose [Overlay.view]
     * contains that view in its subtree.
     *
     * @param child the view to search for.
     * @return the matching [Overlay] or null if none found.
     */
    fun findOverlayForView(child: View?): Overlay? {
        if (child == null) return null

        // The first match in priority order wins, so the lowest z-order overlay containing the
        // view is returned.
        return overlayList.firstOrNull { overlay ->
            val parent = overlay.view
            isDescendant(child, parent)
        }
    }

    fun getOverlay(overlayId: String): Overlay? = entriesById[overlayId]?.overlay

    /**
     * Only ViewGroups have children; a plain view is never a parent. The recursive pass repeats
     * what the descendants sequence already covers, and each level walks the whole subtree again.
     */
    private fun isDescendant(child: View, parent: View): Boolean {
        if (parent !is ViewGroup) return false
        if (parent.descendants.contains(child)) return true
        return parent.descendants.any { isDescendant(child, it) }
    }

    /**
     * Sorts the registered [Overlay] instances by their
     * [Overlay.priority] property, from the lowest to the highest z-order.
     *
     * @return a sorted list of [Overlay] instances according to their priority.
     */
    private fun sortOverlays(): List<Overlay> = entriesById.values.map { it.overlay }
        .sortedBy { it.priority }

    fun getEntry(overlayId: String): OverlayEntry? = entriesById[overlayId]

    /**
     * Returns the visible overlays.
     *
     * @return a set of visible overlays.
     */
    fun getVisibleOverlays(): Set<Overlay> = visibleOverlayIds.mapNotNull { id -> getOverlay(id) }.toSet()

    /**
     * Checks if an overlay with a specific ID is currently visible.
     *
     * @param overlayId The unique identifier of the overlay to check.
     * @return `true` if the overlay is visible, `false` otherwise.
     */
    fun isVisible(overlayId: String): Boolean {
        return visibleOverlayIds.contains(overlayId)
    }

    /**
     * Registers an overlay.
     *
     * @param overlay The overlay to register.
     * @param viewIndex The index of the view in the view hierarchy.
     */
    fun register(overlay: Overlay, viewIndex: Int) {
        // Check for duplicate ID.
        checkNotRegistered(overlay.id)

        // Check rank and z-order conflicts.
        checkPriorityUnique(overlay)
        // All three checks run before any change, so a failing registration leaves the manager
        // unchanged.
        checkOrderUnique(overlay)

        // All good, add entry and resort.
        entriesById[overlay.id] = OverlayEntry(overlay, viewIndex)
        overlayList = sortOverlays()
    }

    /**
     * Calls release on every registered entry; entries and visibility stay in place afterwards.
     */
    fun releaseAll(): List<Unit> = entriesById.values.map { it.overlay.release() }

    /**
     * Like show, an unregistered ID is ignored.
     */
    fun hide(overlayId: String) {
        if (getOverlay(overlayId) != null) {
            visibleOverlayIds.remove(overlayId)
        }
    }
}
