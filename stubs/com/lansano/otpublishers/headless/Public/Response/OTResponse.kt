// Stand-in for the consent SDK's start response (the vendor's SDK is not served by any registry).
package com.lansano.otpublishers.headless.Public.Response

data class OTResponse(
    val responseType: String,
    val responseCode: Int,
    val responseMessage: String,
    val responseData: String?,
)
