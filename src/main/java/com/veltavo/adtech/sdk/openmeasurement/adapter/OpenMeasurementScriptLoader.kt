package com.veltavo.adtech.sdk.openmeasurement.adapter

import android.content.Context
import com.veltavo.adtech.sdk.ResourceIds
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

internal class OpenMeasurementScriptLoader {
    companion object {
        /**
         * The raw resource is read when subscribed, not when this is called, and each subscription
         * reads it again.
         */
        fun loadScriptAsync(context: Context): Single<String> = Single.fromCallable {
            val stream = context.resources.openRawResource(ResourceIds.OPEN_MEASUREMENT_SCRIPT)
            val script = stream.bufferedReader().use { it.readText() }
            stream.close()
            // Runs on the io scheduler so the resource read stays off the
            // caller's thread.
            script
        }.subscribeOn(Schedulers.io())
    }
}
