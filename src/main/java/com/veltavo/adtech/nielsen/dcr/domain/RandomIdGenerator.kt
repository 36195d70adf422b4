/*
 * Builds ids of random characters followed by an encoded timestamp.
 */
package com.veltavo.adtech.nielsen.dcr.domain

object RandomIdGenerator {
  private val ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray()

  fun generateId(currentTimestampMs: Long, length: Int = 29): String {
    val randomIds = buildString {
      for (i in 1..length) {
        // Math.random is below 1, so the index stays within 0..61.
        append(ALPHABET[(Math.random() * ALPHABET.size).toInt()])
      }
    }
    return "$randomIds${TimestampEncoder.encode(currentTimestampMs)}"
  }
}
