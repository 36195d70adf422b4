// Stand-in for the Cast SDK's MediaMetadata (play-services-cast is not served): the title, subtitle
// and images the receiver shows for the loaded media.
package com.google.android.gms.cast

import com.google.android.gms.common.images.WebImage

class MediaMetadata(val mediaType: Int) {
    private val strings = mutableMapOf<String, String>()
    private val imageList = mutableListOf<WebImage>()

    val images: List<WebImage> get() = imageList.toList()

    /**
     * This accepts any key; the SDK throws IllegalArgumentException for a known key whose values
     * are not strings.
     */
    fun putString(key: String, value: String) {
        strings[key] = value
    }

    fun getString(key: String): String? = strings[key]

    fun addImage(image: WebImage) {
        imageList.add(image)
    }

    companion object {
        const val MEDIA_TYPE_GENERIC = 0
        const val KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE"
        const val KEY_SUBTITLE = "com.google.android.gms.cast.metadata.SUBTITLE"
    }
}
