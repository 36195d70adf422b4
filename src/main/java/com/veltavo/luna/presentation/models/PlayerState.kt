/*
 * The page loader moves through these states in order: Idle, Progress on each load, then Playing
 * or Error.
 */
package com.veltavo.luna.presentation.models

/** Where a page loader's page stands: not asked for, loading, shown (with its item count) or failed. */
sealed class PlayerState {
    object IdleState : PlayerState()
    object ProgressState : PlayerState()

    /**
     * count() is the sum of bound items over all of the page's components.
     */
    class PlayingState(private val itemCount: Int) : PlayerState() {
        fun count(): Int = itemCount
    }

    class ErrorState(val error: Throwable) : PlayerState()
}
