package com.veltavo.adtech.kantar.module

import com.veltavo.adtech.core.models.Command
import com.veltavo.adtech.kantar.KantarMarket

/**
 * Commands sent to the Kantar adapter; SessionStart carries the identity fields, the others mark
 * playback, ad and chapter transitions.
 */
sealed class KantarEvent : Command {
    data class SessionStart(
        val listener: PlaybackStateSource,
        val site: String,
        val appName: String,
        val market: KantarMarket,
        val playerName: String,
        val playerVersion: String
    ) : KantarEvent()

    object ResumeEvent : KantarEvent()
    object PauseEvent : KantarEvent()
    data class AdStarted(val attrs: Map<String, Any>) : KantarEvent()
    object AdEnded : KantarEvent()
    data class ChapterStarted(val attrs: Map<String, Any>) : KantarEvent()
    object ChapterEnded : KantarEvent()
}
