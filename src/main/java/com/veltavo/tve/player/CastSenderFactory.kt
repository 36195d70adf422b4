/*
 * Builds a cast sender controller for a player session, also offered through
 * CastControllerProvider. Its connection metadata carries the API base URL, the brand and product
 * strings as realm and site id, the package name, and no token.
 */
package com.veltavo.tve.player

import android.content.Context
import com.veltavo.luna.LunaSDK
import com.veltavo.player.cast.data.SonicCastConnectionMetadata
import com.veltavo.player.castsender.CastSenderController
import com.veltavo.tve.player.model.PlayerInitParams

/**
 * Builds the cast controller of a player session: only when the session has a receiver app id;
 * the receiver reaches the app's backend at the session's URL.
 */
class CastSenderFactory(private val context: Context, private val lunaSdk: LunaSDK) : CastControllerProvider {

    fun create(playerInitParams: PlayerInitParams): CastSenderController? {
        // A session without a receiver app id gets no controller, so no cast sender exists for it.
        val receiverId = playerInitParams.castAppID ?: return null
        return CastSenderController(
            SonicCastConnectionMetadata(
                host = lunaSdk.getApi().baseUrl,
                token = null,
                realm = context.getString(com.veltavo.dlfgo.R.string.luna_brand),
                siteId = context.getString(com.veltavo.dlfgo.R.string.luna_product),
                appName = context.packageName
            ),
            context
        ).also { it.init(receiverId, false) }
    }

    override fun createCastController(params: PlayerInitParams): CastSenderController? = create(params)
}
