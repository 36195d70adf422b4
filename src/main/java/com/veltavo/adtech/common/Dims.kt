/*
 * Holds a width and height pair compared by value, so equal sizes match in sets and map keys.
 */
package com.veltavo.adtech.common

class Dims(
    val width: Int,
    val height: Int
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is Dims) {
            return false
        }
        if (width != other.width) {
            return false
        }
        if (height != other.height) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        var _hashCode = width
        // Mixes both fields so equal Dims hash alike; for example, width 2 and height 3 give 2 *
        // 31 + 3 = 65.
        _hashCode = (_hashCode * 31) + height
        return _hashCode
    }

    override fun toString(): String {
        return "Dims(width=$width, height=$height)"
    }
}
