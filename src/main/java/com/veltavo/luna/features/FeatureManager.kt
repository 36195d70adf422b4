/*
 * Keeps only the last config's features object; replacing it through a volatile field means
 * readers see the old or the new object whole.
 */
package com.veltavo.luna.features

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Which features the backend's config turns on: its "features" object, feature by feature. */
class FeatureManager {

    @Volatile
    private var features: JsonObject = JsonObject(emptyMap())

    fun update(config: JsonObject) {
        // A config without a features entry turns every feature off.
        features = config["features"]?.jsonObject ?: JsonObject(emptyMap())
    }

    /** A feature is on when its entry says "enabled": true; a missing feature is off. */
    fun isEnabled(name: String): Boolean =
        (features[name] as? JsonObject)?.get("enabled")?.jsonPrimitive?.booleanOrNull == true

    /**
     * The raw entry, for settings beyond enabled; null when missing or not an object.
     */
    fun getFeature(name: String): JsonObject? = features[name] as? JsonObject
}
