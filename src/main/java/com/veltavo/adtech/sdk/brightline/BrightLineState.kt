/*
 * Exposes the ad counter pair and countdown text as observable LiveData.
 */
package com.veltavo.adtech.sdk.brightline

import androidx.lifecycle.LiveData

interface BrightLineState {

    val adCounterData: LiveData<Pair<String, String>>

    val countdownText: LiveData<String>
}
