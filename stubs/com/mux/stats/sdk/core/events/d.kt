// Stand-in for the Mux Data core SDK's event bus (SDK not served): hands each event to its listeners.
package com.mux.stats.sdk.core.events

import java.util.concurrent.CopyOnWriteArrayList

class d {
    private val listeners = CopyOnWriteArrayList<EventListener>()

    /** Dispatches [event] to every listener, in the order they were added. */
    fun a(event: a) = listeners.forEach { it.handle(event) }

    /** Adds a listener; null is ignored. */
    fun b(listener: EventListener?) {
        listener?.let { listeners.add(it) }
    }

    /** Removes every listener. */
    fun c() = listeners.clear()

    /** Asks every listener to send what it holds. */
    fun d() = listeners.forEach { it.flush() }
}
