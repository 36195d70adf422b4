/*
 * API_RESPONSE is the only kind, and it comes paired with a free-text message.
 */
package com.veltavo.adtech.core.modules.events

/**
 * A module's report of something that happened outside playback (an API response).
 */
interface EventInfo {
    val message: String
    val kind: Kind

    enum class Kind { API_RESPONSE }
}
