package com.veltavo.adtech.sdk.openmeasurement.adapter

import android.content.Context
import com.veltavo.adtech.sdk.ResourceIds
import io.reactivex.c0
import io.reactivex.schedulers.Schedulers

internal class OpenMeasurementScriptLoader {
    companion object {
        /**
         * The raw resource is read when subscribed, not when this is called, and each subscription
         * reads it again.
         */
        fun loadScriptAsync(context: Context): c0<String> = c0.w {
            val stream = context.resources.openRawResource(ResourceIds.OPEN_MEASUREMENT_SCRIPT)
            val script = stream.bufferedReader().use { it.readText() }
            stream.close()
            // Runs on the scheduler from Schedulers.c() so the resource read stays off the
            // caller's thread.
            script
        }.subscribeOn(Schedulers.c())
    }
}
