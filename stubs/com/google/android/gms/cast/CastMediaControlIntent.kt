// Stand-in for the Cast SDK's CastMediaControlIntent (play-services-cast is not served): builds the
// media route control category of a receiver application id, as the SDK does.
package com.google.android.gms.cast

object CastMediaControlIntent {
    private const val CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST"

    @JvmStatic
    fun categoryForCast(applicationId: String?): String {
        requireNotNull(applicationId) { "applicationId cannot be null" }
        return "$CATEGORY_CAST/$applicationId"
    }
}
