package com.veltavo.adtech.sdk.playerservices

import com.veltavo.player.common.models.timeline.AdBreak
import com.veltavo.player.common.models.timeline.LinearAd
import com.veltavo.player.common.models.timeline.vastdata.AdBreakData
import com.veltavo.player.common.models.timeline.vastdata.LinearAdData
import io.reactivex.Single
import kotlinx.coroutines.c1
import kotlinx.coroutines.rx2.rxSingle

// region AdData to Single
fun <T> suspendToSingle(block: suspend () -> T): Single<T> = rxSingle(c1.d()) { block() }

/**
 * The block runs on the dispatcher from c1.d() and is emitted as a single value; a thrown
 * exception becomes onError.
 */
fun AdBreak.getData(): Single<AdBreakData> = suspendToSingle(getData)

fun LinearAd.getData(): Single<LinearAdData> = suspendToSingle(getData)
