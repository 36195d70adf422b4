/*
 * Plain constants with no fields, so their name and ordinal are their only data.
 */
package com.veltavo.adtech.core.models

/**
 * A content rating of the video; anything not listed is Unrated.
 */
enum class ContentRating {
    G,
    PG,
    TVY7,
    TVY7FV,
    TVY,
    Unrated,
}
