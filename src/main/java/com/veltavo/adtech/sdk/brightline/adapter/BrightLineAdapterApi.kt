package com.veltavo.adtech.sdk.brightline.adapter

import com.veltavo.adtech.sdk.brightline.adapter.events.AdapterEvent

/** Thin wrapper around the BLSDK library. **/
internal interface BrightLineAdapterApi {

    /**
     * A stream of events coming from the BLSDK library.
     */
    val events: io.reactivex.subjects.PublishSubject<AdapterEvent>

    /**
     * Loads a creative from the payload string that BrightLine provides.
     */
    fun loadDefinition(definition: String)

    /**
     * Dismisses the BLSDK creative.
     */
    fun dismiss()
}
