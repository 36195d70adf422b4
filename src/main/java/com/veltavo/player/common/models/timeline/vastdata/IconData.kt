package com.veltavo.player.common.models.timeline.vastdata

/**
 * Container for metadata indicating any parsed icon details.
 */
data class IconData(
    val programName: String,
    val creativeUrl: String,
    val providerName: String,

    /**
     * X position offset for the icon on screen, kept as a string.
     */
    val xPosition: String?,

    /**
     * Y position offset for the icon on screen, kept as a string.
     */
    val yPosition: String?,

    /**
     * Click through information
     */
    val iconClickThrough: String?,

    /**
     * Collection of click fallback images.
     */
    val iconClickFallbackImages: List<IconFallbackImage>
) {
    /**
     * Width and height are held as Double, while the resource and alt text are optional.
     */
    data class IconFallbackImage(
        val width: Double,
        val height: Double,
        val staticResource: String?,
        val altText: String?
    )
}
