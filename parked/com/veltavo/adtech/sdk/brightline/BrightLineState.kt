package com.veltavo.adtech.sdk.brightline

import androidx.lifecycle.i0

/**
 * Live values exposed to the BrightLine view.
 */
interface BrightLineState {

    val messagePair: i0<Pair<String, String>>

    val message: i0<String>
}
