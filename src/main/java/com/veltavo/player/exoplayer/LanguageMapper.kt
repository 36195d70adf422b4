/*
 * Maps ExoPlayer language codes back to manifest languages, storing only pairs that differ, so an
 * unmapped code returns null.
 */
package com.veltavo.player.exoplayer

class LanguageMapper {
    private val languageMap = HashMap<String, String>()

    fun addLanguageMapping(manifestLanguage: String, exoplayerLanguage: String) {
        if (manifestLanguage != exoplayerLanguage) {
            languageMap[exoplayerLanguage] = manifestLanguage
        }
    }

    fun getManifestLanguage(exoplayerLanguage: String): String? {
        return languageMap[exoplayerLanguage]
    }
}
