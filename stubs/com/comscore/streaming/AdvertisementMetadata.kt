// Stands in for comScore advertisement metadata and its builder (com.comscore.streaming, not
// served): the builder keeps every value it is given under its method's name.
package com.comscore.streaming

class AdvertisementMetadata private constructor(values: Map<String, Any?>) : AssetMetadata(values) {
    class Builder {
        private val values = linkedMapOf<String, Any?>()

        private fun set(name: String, value: Any?): Builder = apply { values[name] = value }

        fun uniqueId(value: String) = set("uniqueId", value)
        fun title(value: String) = set("title", value)
        fun siteId(value: String?) = set("siteId", value)
        fun server(value: String) = set("server", value)
        fun length(value: Long) = set("length", value)
        fun customLabels(value: Map<String, String>) = set("customLabels", value)
        fun mediaType(value: Int) = set("mediaType", value)
        fun owner(value: Int) = set("owner", value)
        fun deliveryType(value: Int) = set("deliveryType", value)
        fun relatedContentMetadata(value: ContentMetadata?) = set("relatedContentMetadata", value)

        fun build(): AdvertisementMetadata = AdvertisementMetadata(values.toMap())
    }
}
