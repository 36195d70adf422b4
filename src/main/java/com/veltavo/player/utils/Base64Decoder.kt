package com.veltavo.player.utils

import okio.ByteString.Companion.decodeBase64
import java.nio.charset.Charset

internal object Base64Decoder {

    /** Decodes a base64 encoding string into a String. */
    fun decodeBase64Bytes(byteArray: ByteArray): String? {
        // The bytes are read as UTF-8 text before decoding; input that is not valid base64 gives
        // null.
        return String(byteArray, charset = utf8Charset()).decodeBase64()?.string(charset = utf8Charset())
    }

    /** Decodes a base64 encoding string into a String. */
    fun decodeBase64(string: String): String? {
        return string.decodeBase64()?.string(charset = utf8Charset())
    }

    /**
     * Looked up by name on every call.
     */
    fun utf8Charset(): Charset {
        return Charset.forName("UTF-8")
    }

}
