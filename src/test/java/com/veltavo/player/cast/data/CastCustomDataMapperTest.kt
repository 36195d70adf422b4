/*
 * Merges three sources of cast custom data into one JSON object with Gson, and checks which value
 * wins for each key and that null fields are absent.
 */
package com.veltavo.player.cast.data

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class CastCustomDataMapperTest {

    @Test
    fun `extra data overrides the connection metadata, which overrides the content's, and nulls are left out`() {
        // "programId" comes as program-1 from the content and program-2 from the extra map, and
        // "token" as token-1 from the connection and token-2 from the map. "realm" and
        // "collectionId" each have only one source, so they pass through.
        val json = Gson().buildCustomDataJson(
            CastCustomData("collection-1", "program-1", "en", null, null, null),
            SonicCastConnectionMetadata("127.0.0.1", "token-1", "realm-1", "site-1", "app-1"),
            mapOf("token" to "token-2", "programId" to "program-2")
        )!!

        assertEquals("collection-1", json.getString("collectionId"))
        assertEquals("en", json.getString("preferredAudioLanguage"))
        assertEquals("program-2", json.getString("programId"))
        assertEquals("token-2", json.getString("token"))
        assertEquals("realm-1", json.getString("realm"))
        assertFalse(json.has("preferredTextLanguage"))
    }
}
