package com.veltavo.player.manifest.metadata

import com.veltavo.player.utils.Base64Decoder

internal object SparxTagParser {
    private const val HLS_DATERANGE_ID = "X-COM-SPARX-INFO"

    /**
     * The tag must start with the DATERANGE prefix and also contain the SPARX id somewhere in it.
     */
    fun isSparxInfoTag(hlsTag: String) = hlsTag.startsWith("#EXT-X-DATERANGE") && hlsTag.contains(HLS_DATERANGE_ID)

    fun extractSparxInfo(dateRangeTag: String): String? {
        // Skip the attribute name and the following `="`
        val start = dateRangeTag.indexOf(HLS_DATERANGE_ID) + HLS_DATERANGE_ID.length + 2
        // The id is expected to be followed by `="` and a closing quote; otherwise null is returned.
        // Callers check for the id with isSparxInfoTag first.
        val end = dateRangeTag.indexOf("\"", start)
        if (end < 0) return null
        val rawSparxInfo = dateRangeTag.substring(start, end)
        return Base64Decoder.decodeBase64(rawSparxInfo)
    }
}
