// Stands in for PAL's nonce loading error (play-services-pal, not served).
package com.google.ads.interactivemedia.pal

class NonceLoaderException(val errorCode: Int, message: String) : Exception(message)
