/*
 * A closed set of four singleton stream states. Each data object overrides toString with a short
 * label, so logs show names such as Unloaded.
 */
package com.veltavo.adtech.gemius

sealed class StreamStatus {
    data object UnloadedState : StreamStatus() {
        override fun toString() = "Unloaded"
    }

    data object ClosedState : StreamStatus() {
        override fun toString() = "Closed"
    }

    data object StreamCompleteState : StreamStatus() {
        override fun toString() = "StreamComplete"
    }

    /**
     * This state prints as SwitchedToNewStream, not as its object name.
     */
    data object SwitchedStreamState : StreamStatus() {
        override fun toString() = "SwitchedToNewStream"
    }
}
