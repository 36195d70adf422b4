package com.veltavo.adtech.sdk.brightline.adapter.events

/**
 * Events emitted by the BrightLine adapter.
 */
internal sealed class AdapterEvent {

    object Ready : AdapterEvent()
    object Closed : AdapterEvent()
    object Opened : AdapterEvent()
    object Finished : AdapterEvent()
    /**
     * Holds the whole conversion string, which always starts with blConversionEmail.
     */
    data class Click(val conversion: String) : AdapterEvent() // conversion example: blConversionEmail
    data class Error(val message: String) : AdapterEvent()
}
