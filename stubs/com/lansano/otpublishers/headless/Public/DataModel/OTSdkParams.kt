// Stand-in for the consent SDK's start parameters (the vendor's SDK is not served by any registry).
package com.lansano.otpublishers.headless.Public.DataModel

data class OTSdkParams(val storageLocation: String, val countryCode: String)
