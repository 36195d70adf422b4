package com.veltavo.adtech.sdk.kantar

/**
 * The app's Kantar settings as the SDK config gives them; [KantarCompat][com.veltavo.adtech.sdk.kantar.compat.KantarCompat]
 * checks them and turns them into the Kantar module's config.
 *
 * @property siteName the Kantar site the streams are counted under
 * @property streamTypeVod the stream attribute of on-demand streams
 * @property streamTypeLive the stream attribute of live and start-over streams
 * @property market the market name ("dk", "uk", "no", "fi")
 * @property deviceCategoryId the device category Kantar counts under; the device's form factor when null
 */
data class KantarConfig(
    val siteName: String,
    val streamTypeVod: String,
    val streamTypeLive: String,
    val market: String,
    val appName: String,
    val playerName: String,
    val deviceCategoryId: String?,
)
