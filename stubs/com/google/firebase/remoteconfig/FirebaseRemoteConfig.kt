// Stand-in for Firebase Remote Config (not served): only the members the player calls. No Firebase
// project and no remote config server exist for this build, so nothing is ever fetched and every
// key reads as the SDK's default for a missing string value ("").
package com.google.firebase.remoteconfig

class FirebaseRemoteConfig private constructor() {

    private val values: MutableMap<String, String> = mutableMapOf()

    fun getString(key: String): String = values[key] ?: DEFAULT_VALUE_FOR_STRING

    companion object {
        const val DEFAULT_VALUE_FOR_STRING = ""

        private val instance = FirebaseRemoteConfig()

        /**
         * The SDK's getInstance throws without an initialized FirebaseApp; this one cannot.
         */
        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
