/*
 * Holds at most one listener. Each setListener call replaces it, and null clears it.
 */
package com.veltavo.player.utils.lifecycle

class PlayerLifecycleNotifier {
    private var listener: Listener? = null

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    interface Listener
}
