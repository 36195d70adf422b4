/*
 * Two stream states: initiating carries no data, while streaming wraps a Stream.
 */
package com.veltavo.adtech.pauseads.domain.interactor

internal sealed class StreamState {
    data object StreamInitiating : StreamState()

    data class Streaming(
        val stream: Stream,
    ) : StreamState()
}
