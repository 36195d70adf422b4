// Stands in for the OM SDK's session description types (OMSDK for Android, not served): the
// configuration, the native session context with its service script and verification resources,
// the partner, and the enums the app names. They hold what they are given; a blank partner or
// vendor key, or blank verification parameters, is refused as the SDK refuses it.
package com.iab.omid.library.discovery2.adsession

import java.net.URL

enum class CreativeType { VIDEO, AUDIO, HTML_DISPLAY, NATIVE_DISPLAY, DEFINED_BY_JAVASCRIPT }

enum class ImpressionType { VIEWABLE, BEGIN_TO_RENDER, DEFINED_BY_JAVASCRIPT }

enum class Owner { NATIVE, JAVASCRIPT, NONE }

enum class FriendlyObstructionPurpose { VIDEO_CONTROLS, CLOSE_AD, NOT_VISIBLE, OTHER }

class Partner private constructor(val name: String, val version: String) {
    companion object {
        @JvmStatic
        fun createPartner(name: String, version: String): Partner {
            require(name.isNotBlank()) { "Name is null or empty" }
            require(version.isNotBlank()) { "Version is null or empty" }
            return Partner(name, version)
        }
    }
}

class VerificationScriptResource private constructor(
    val vendorKey: String?,
    val resourceUrl: URL,
    val verificationParameters: String?,
) {
    companion object {
        @JvmStatic
        fun createVerificationScriptResourceWithParameters(vendorKey: String, resourceUrl: URL, verificationParameters: String): VerificationScriptResource {
            require(vendorKey.isNotBlank()) { "VendorKey is null or empty" }
            require(verificationParameters.isNotBlank()) { "VerificationParameters is null or empty" }
            return VerificationScriptResource(vendorKey, resourceUrl, verificationParameters)
        }
    }
}

class AdSessionConfiguration private constructor(
    val creativeType: CreativeType,
    val impressionType: ImpressionType,
    val impressionOwner: Owner,
    val mediaEventsOwner: Owner,
    val isolateVerificationScripts: Boolean,
) {
    companion object {
        /**
         * Takes any combination, while the SDK refuses an impression owner of NONE, and a
         * DEFINED_BY_JAVASCRIPT creative or impression type unless the impression owner is
         * JAVASCRIPT.
         */
        @JvmStatic
        fun createAdSessionConfiguration(
            creativeType: CreativeType,
            impressionType: ImpressionType,
            impressionOwner: Owner,
            mediaEventsOwner: Owner,
            isolateVerificationScripts: Boolean,
        ) = AdSessionConfiguration(creativeType, impressionType, impressionOwner, mediaEventsOwner, isolateVerificationScripts)
    }
}

class AdSessionContext private constructor(
    val partner: Partner,
    val omidJsScriptContent: String,
    val verificationScriptResources: List<VerificationScriptResource>,
    val contentUrl: String?,
    val customReferenceData: String?,
) {
    companion object {
        /**
         * Takes customReferenceData of any length, while the SDK refuses one longer than 256
         * characters.
         */
        @JvmStatic
        fun createNativeAdSessionContext(
            partner: Partner,
            omidJsScriptContent: String,
            verificationScriptResources: List<VerificationScriptResource>,
            contentUrl: String?,
            customReferenceData: String?,
        ) = AdSessionContext(partner, omidJsScriptContent, verificationScriptResources.toList(), contentUrl, customReferenceData)
    }
}
