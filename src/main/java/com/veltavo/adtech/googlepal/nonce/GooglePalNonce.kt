package com.veltavo.adtech.googlepal.nonce

import kotlinx.serialization.Serializable
import kotlin.jvm.JvmInline

/**
 * A nonce the PAL SDK made for one playback; sent with the playback request.
 */
@Serializable
@JvmInline
value class GooglePalNonce(val googleNonce: String)
