// Stands in for comScore streaming analytics (com.comscore.streaming, not served): each call the
// app makes is recorded in order (name and argument) in [StreamingAnalytics.calls], with the
// metadata it sets; nothing is sent.
package com.comscore.streaming

import java.util.concurrent.CopyOnWriteArrayList

class StreamingAnalytics {
    private fun record(call: String, argument: Any? = null) {
        calls.add(Call(this, call, argument))
    }

    fun createPlaybackSession() = record("createPlaybackSession")

    fun setMetadata(metadata: AssetMetadata?) = record("setMetadata", metadata)

    fun startFromPosition(position: Long) = record("startFromPosition", position)

    fun notifyPlay() = record("notifyPlay")

    fun notifyPause() = record("notifyPause")

    fun notifyBufferStart() = record("notifyBufferStart")

    fun notifyBufferStop() = record("notifyBufferStop")

    fun notifySeekStart() = record("notifySeekStart")

    fun notifyEnd() = record("notifyEnd")

    /** One call on an instance: its name and argument. */
    data class Call(val instance: StreamingAnalytics, val name: String, val argument: Any?)

    companion object {
        /** Every call on any instance, in order. */
        val calls: MutableList<Call> = CopyOnWriteArrayList()
    }
}
