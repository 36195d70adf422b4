package com.veltavo.player.capabilities

/**
 * One profile/level pair a decoder declares (MediaCodecInfo.CodecProfileLevel values).
 */
internal data class CodecLevel(val profile: Int, val level: Int)
