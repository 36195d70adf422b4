package com.veltavo.adtech.sdk.playerservices

import com.veltavo.player.common.models.timeline.AdBreak
import com.veltavo.player.common.models.timeline.LinearAd
import com.veltavo.player.common.models.timeline.vastdata.AdBreakData
import com.veltavo.player.common.models.timeline.vastdata.LinearAdData
import io.reactivex.Single
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.rx2.rxSingle

// region AdData to Single
fun <T : Any> suspendToSingle(block: suspend () -> T): Single<T> = rxSingle(Dispatchers.IO) { block() }

/**
 * The block runs on the IO dispatcher and is emitted as a single value; a thrown
 * exception becomes onError.
 */
fun adBreakData(adBreak: AdBreak): Single<AdBreakData> = suspendToSingle { checkNotNull(adBreak.getData()) { "No data for ad break ${adBreak.id}" } }

fun linearAdData(ad: LinearAd): Single<LinearAdData> = suspendToSingle { checkNotNull(ad.getData()) { "No data for linear ad ${ad.id}" } }
