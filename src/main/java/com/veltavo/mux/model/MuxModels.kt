/*
 * Small value types shared by the Mux plugin.
 */
package com.veltavo.mux.model

/** How the CMCD key is sent; UNSET leaves it to the player. */
enum class CmcdKeyMode { UNSET, HEADER, QUERY }

data class Dimensions(val width: Int, val height: Int)
