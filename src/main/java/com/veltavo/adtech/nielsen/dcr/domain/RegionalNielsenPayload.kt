/*
 * Declares the contract every regional Nielsen DCR payload keeps, its event, and the enums whose
 * @SerialName strings are what gets written to Nielsen.
 */
package com.veltavo.adtech.nielsen.dcr.domain

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One Nielsen DCR ping of a region; each region's payload class gives its own serialized shape.
 */
interface RegionalNielsenPayload {
    val event: NielsenEvent

    /** What happened: a playhead report, a pause, the end of a section, the end of the session. */
    @Serializable
    enum class NielsenEvent(val value: String) {
        @SerialName("playhead") PLAYHEAD("playhead"),
        @SerialName("pause") PAUSE("pause"),
        @SerialName("complete") COMPLETE("complete"),
        @SerialName("delete") DELETE("delete"),
    }

    /** Whether the ping counts content or an ad. */
    @Serializable
    enum class NielsenPayloadType {
        @SerialName("content") CONTENT,
        @SerialName("ad") AD,
    }

    /**
     * Metadata, Ad and Content declare no members. They only group the enums nested in them.
     */
    interface Metadata {
        interface Ad {
            @Serializable
            enum class AdType {
                @SerialName("preroll") PREROLL,
                @SerialName("midroll") MIDROLL,
                @SerialName("postroll") POSTROLL,
            }
        }

        interface Content {
            /** "1": ads as broadcast (linear), "2": ads inserted for this viewer. */
            @Serializable
            enum class AdLoadType {
                @SerialName("1") LINEAR,
                @SerialName("2") DYNAMIC_AD_INSERTION,
            }
        }
    }
}
