/*
 * Serializable model of an ad verification entry: a vendor, a verification-parameter string and a
 * list of JavaScript resources, each with a value, an API framework and a browser-optional flag.
 */
package com.ralranex.beam.kmp.player.timelineprovider.gmsstimelineprovider.static.ssaiinfoparser.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so kotlinx.serialization treats each as optional and a missing
 * field decodes to null; the explicit SerialName fixes the descriptor name.
 */
@Serializable
@SerialName("com.ralranex.beam.kmp.player.timelineprovider.gmsstimelineprovider.static.ssaiinfoparser.models.AdSparxAdVerification")
data class AdSparxAdVerification(
    val javaScriptResource: List<JavaScriptResource>? = null,
    val verificationParameters: String? = null,
    val vendor: String? = null,
) {
    @Serializable
    @SerialName("com.ralranex.beam.kmp.player.timelineprovider.gmsstimelineprovider.static.ssaiinfoparser.models.AdSparxAdVerification.JavaScriptResource")
    data class JavaScriptResource(val value: String? = null, val apiFramework: String? = null, val browserOptional: Boolean? = null)
}
