package com.ralranex.beam.kmp.player.timelinemanager.models

/**
 * Used to represent metadata associated with a stream.
 *
 * @property streamProvider Defined by provider, typically indicates overall platform (e.g., "gmss", "ess", etc.)
 * @property streamManifestType Type of manifest either static or dynamic
 * @property extras Required when there is a mismatch in requirements between providers or properties unique to a given provider.
 */
class StreamMetadata(val streamProvider: String, val streamManifestType: StreamManifestType, val extras: Map<String, Any?>) {

    /**
     * Equality compares all three properties, including the extras map, so two instances with
     * equal extras entries are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StreamMetadata) return false

        return streamProvider == other.streamProvider &&
                streamManifestType == other.streamManifestType &&
                extras == other.extras
    }

    override fun hashCode(): Int {
        var result = streamProvider.hashCode()
        // Uses the usual 31-multiplier combination so that equal instances, as defined by equals,
        // produce equal hash codes.
        result = 31 * result + streamManifestType.hashCode()
        result = 31 * result + extras.hashCode()
        return result
    }

    override fun toString(): String {
        return "StreamMetadata(streamProvider=$streamProvider, streamManifestType=$streamManifestType, extras=$extras)"
    }
}
