/*
 * Names the operators the player can tell apart on set-top boxes.
 */
package com.veltavo.player.extension

/**
 * Pay-TV operators whose set-top boxes the player recognises by device model
 * ([BRAND_BY_MODEL]).
 */
enum class DeviceBrand {
    DIRECTV,
    IZZI,
    MEGA_CABLE,
    SKY_BR,
    SKY_MX,
    VTR
}
