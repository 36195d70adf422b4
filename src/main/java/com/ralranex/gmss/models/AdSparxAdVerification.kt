/*
 * Models an ad verification entry for kotlinx.serialization: a list of script resources plus
 * vendor and parameter strings.
 */
package com.ralranex.gmss.models

import kotlinx.serialization.Serializable

@Serializable
data class AdSparxAdVerification(
    val javaScriptResource: List<JavaScriptResource>? = null,
    val verificationParameters: String? = null,
    val vendor: String? = null,
) {

    @Serializable
    data class JavaScriptResource(
        val value: String? = null,
        val apiFramework: String? = null,
        val browserOptional: Boolean? = null
    )
}
