// Stands in for comScore content metadata and its builder (com.comscore.streaming, not served):
// the builder keeps every value it is given under its method's name.
package com.comscore.streaming

class ContentMetadata private constructor(values: Map<String, Any?>) : AssetMetadata(values) {
    class Builder {
        private val values = linkedMapOf<String, Any?>()

        private fun set(name: String, value: Any?): Builder = apply { values[name] = value }

        fun uniqueId(value: String) = set("uniqueId", value)
        fun publisherName(value: String) = set("publisherName", value)
        fun mediaFormat(value: Int) = set("mediaFormat", value)
        fun mediaType(value: Int) = set("mediaType", value)
        fun length(value: Long) = set("length", value)
        fun customLabels(value: Map<String, String>) = set("customLabels", value)
        fun distributionModel(value: Int) = set("distributionModel", value)
        fun dictionaryClassificationC3(value: String) = set("dictionaryClassificationC3", value)
        fun dictionaryClassificationC4(value: String) = set("dictionaryClassificationC4", value)
        fun dictionaryClassificationC6(value: String) = set("dictionaryClassificationC6", value)
        fun deliveryMode(value: Int) = set("deliveryMode", value)
        fun videoDimensions(width: Int, height: Int) = set("videoDimensions", width to height)
        fun stationCode(value: String) = set("stationCode", value)
        fun stationTitle(value: String) = set("stationTitle", value)
        fun dateOfTvAiring(year: Int, month: Int, day: Int) = set("dateOfTvAiring", Triple(year, month, day))
        fun timeOfTvAiring(hour: Int, minute: Int) = set("timeOfTvAiring", hour to minute)
        fun dateOfDigitalAiring(year: Int, month: Int, day: Int) = set("dateOfDigitalAiring", Triple(year, month, day))
        fun timeOfDigitalAiring(hour: Int, minute: Int) = set("timeOfDigitalAiring", hour to minute)
        fun episodeTitle(value: String) = set("episodeTitle", value)
        fun episodeNumber(value: String) = set("episodeNumber", value)
        fun episodeSeasonNumber(value: String) = set("episodeSeasonNumber", value)
        fun classifyAsCompleteEpisode(value: Boolean) = set("classifyAsCompleteEpisode", value)
        fun programTitle(value: String) = set("programTitle", value)
        fun programId(value: String) = set("programId", value)

        fun build(): ContentMetadata = ContentMetadata(values.toMap())
    }
}
