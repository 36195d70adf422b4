/*
 * A PublishSubject delivers each event only to the subscribers present when it is pushed, and
 * nothing is replayed later.
 */
package com.veltavo.adtech.kantar.module

import android.util.Size
import io.reactivex.subjects.PublishSubject

/**
 * The bridge to the Kantar sensor: the module pushes its events into [events], and the sensor
 * reads the player's size from [playerSize].
 */
interface KantarAdapter {
    fun events(): PublishSubject<KantarEvent>

    val playerSize: Size
}
