/*
 * Supplies playback state from a PlaybackStateSource, plus fixed player and screen details,
 * through the l interface.
 */
package com.veltavo.adtech.kantar.adapter

import com.veltavo.adtech.kantar.module.PlaybackStateSource
import de.spring.mobile.l

class KantarPlayerInfo(private val playerName: String, private val playerVersion: String, private val screenWidth: Int, private val screenHeight: Int, private val listener: PlaybackStateSource) : l {
    /**
     * Position and duration are passed on as Int seconds.
     */
    override fun getPosition(): Int = listener.position.seconds.toInt()
    override fun getDuration(): Int = listener.duration.seconds.toInt()
    override fun isCasting(): Boolean = listener.isCasting

    override fun b() = listener.width
    override fun a() = listener.height
    /**
     * A new KantarSessionInfo is built on every call from the fixed constructor values.
     */
    override fun c(): l.a = KantarSessionInfo(playerName, playerVersion, screenWidth, screenHeight)
}
