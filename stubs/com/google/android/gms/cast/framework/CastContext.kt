// Stand-in for the Cast framework's CastContext (play-services-cast-framework is not served). Like
// the framework it reads its options from the OptionsProvider the manifest names
// (meta-data OPTIONS_PROVIDER_CLASS_NAME). No network is scanned: one receiver device, [device],
// is in reach from the start, so the state begins as NOT_CONNECTED. It holds the media notification
// of its sessions.
package com.google.android.gms.cast.framework

import android.content.Context
import android.content.pm.PackageManager
import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.framework.media.MediaNotification

class CastContext private constructor(context: Context, val castOptions: CastOptions) {
    /** The application of the latest caller: one per process (each test under Robolectric has its own). */
    internal var context: Context = context
        private set
    val device = CastDevice("stand-in-receiver", "Cast stand-in receiver")
    val sessionManager = SessionManager(this)
    internal val mediaNotification = MediaNotification(this)
    private val castStateListeners = mutableListOf<CastStateListener>()

    var castState: Int = CastState.NOT_CONNECTED
        private set

    fun addCastStateListener(listener: CastStateListener) {
        castStateListeners.add(listener)
    }

    fun removeCastStateListener(listener: CastStateListener) {
        castStateListeners.remove(listener)
    }

    internal fun updateCastState(state: Int) {
        if (castState == state) return
        castState = state
        castStateListeners.toList().forEach { it.onCastStateChanged(state) }
    }

    companion object {
        const val OPTIONS_PROVIDER_CLASS_NAME_KEY = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME"

        @Volatile
        private var sharedInstance: CastContext? = null

        /** The context if something has created it, without creating it. */
        internal val sharedInstanceOrNull: CastContext? get() = sharedInstance

        @JvmStatic
        @Synchronized
        fun getSharedInstance(context: Context): CastContext {
            val appContext = context.applicationContext
            sharedInstance?.let { it.context = appContext; return it }
            val metaData = appContext.packageManager
                .getApplicationInfo(appContext.packageName, PackageManager.GET_META_DATA).metaData
            val providerName = metaData?.getString(OPTIONS_PROVIDER_CLASS_NAME_KEY)
                ?: throw IllegalStateException("The manifest names no $OPTIONS_PROVIDER_CLASS_NAME_KEY")
            val provider = Class.forName(providerName).getDeclaredConstructor().newInstance() as OptionsProvider
            return CastContext(appContext, provider.getCastOptions(appContext)).also { sharedInstance = it }
        }
    }
}
