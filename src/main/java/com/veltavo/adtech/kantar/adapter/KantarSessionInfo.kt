/*
 * Returns fixed player name, version and screen size through the l.a accessors.
 */
package com.veltavo.adtech.kantar.adapter

import de.spring.mobile.l

class KantarSessionInfo(private val playerName: String, private val playerVersion: String, private val screenWidth: Int, private val screenHeight: Int) : l.a {
    override fun f() = playerName
    override fun a() = playerVersion
    override fun c() = screenWidth
    override fun b() = screenHeight
}
