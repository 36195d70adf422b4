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
fun AdBreak.adBreakData(): Single<AdBreakData> = suspendToSingle { checkNotNull(getData()) { "No data for ad break $id" } }

fun LinearAd.linearAdData(): Single<LinearAdData> = suspendToSingle { checkNotNull(getData()) { "No data for linear ad $id" } }
