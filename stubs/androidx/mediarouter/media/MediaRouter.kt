// Stand-in for androidx.mediarouter's MediaRouter (androidx.mediarouter is not served): only the
// members the player calls. With no route provider on the device, the selected route is the
// phone's own default route (not Bluetooth) and no transfer is ever prepared.
package androidx.mediarouter.media

import android.content.Context
import com.google.common.util.concurrent.ListenableFuture

class MediaRouter private constructor() {

    /** The currently selected route; here always the device's default route. */
    val selectedRoute: RouteInfo = RouteInfo(isBluetooth = false)

    /**
     * This listener is only stored; the library calls it before a route transfer, but no transfer
     * ever happens here.
     */
    private var onPrepareTransferListener: OnPrepareTransferListener? = null

    fun setOnPrepareTransferListener(listener: OnPrepareTransferListener?) {
        onPrepareTransferListener = listener
    }

    class RouteInfo internal constructor(val isBluetooth: Boolean)

    interface OnPrepareTransferListener {
        fun onPrepareTransfer(fromRoute: RouteInfo, toRoute: RouteInfo): ListenableFuture<Void>?
    }

    companion object {
        private val instance = MediaRouter()

        @JvmStatic
        fun getInstance(context: Context): MediaRouter = instance
    }
}
