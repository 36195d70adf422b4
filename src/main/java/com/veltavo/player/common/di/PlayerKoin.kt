package com.veltavo.player.common.di

import android.content.Context
import com.veltavo.player.cast.di.Di
import com.veltavo.player.common.core.Player
import com.veltavo.player.common.errors.PlayerException
import com.veltavo.player.common.errors.SessionActiveException
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.core.module.Module

/**
 * A singleton wrapper for access to the underlying Koin instance.
 */
object PlayerKoin {
    /**
     * Null means stopped; every accessor below becomes a no-op or returns null.
     */
    private var koinApplication: Koin? = null
    private var koinModules: List<Module>? = null

    val koin: Koin?
        get() = koinApplication

    fun isStopped() = koinApplication == null

    // Used to create a new player UI session scope
    fun createPlayerUiScope() {
        // Does nothing before initKoin or after stopKoin.
        koinApplication?.createScope("playerUISession", playerUiScopeQualifier)
    }

    fun getPlayerSession(): Player? {
        // Returns null when no player session scope exists or Koin is stopped.
        return koinApplication?.getScopeOrNull("playerSession")?.getOrNull(Player::class, null, null)
    }

    @Synchronized
    fun initKoin(context: Context, vararg modules: Module) : Koin {
        // Repeated calls reuse the existing instance, so later modules passed here are ignored.
        if (koinApplication == null) {
            // The cast container (stub graph unless the app installed the Cast SDK one) must exist
            // before the player modules resolve CastInteractor.instance.
            Di.initializeStub(context)
            koinApplication = org.koin.dsl.koinApplication {
                androidContext(context.applicationContext)
                modules(modules.toList())
                // Reads the property once into a local so the null check and use see the same
                // value.
                val koinModules = koinModules // Atomic access
                if (koinModules != null) {
                    modules(koinModules)
                }
            }.koin

            // The player session scope is opened together with Koin, so a session exists right
            // after init.
            koinApplication?.createScope("playerSession", playerScopeQualifier)
        }
        return requireKoin()
    }

    /**
     * Resolves [T] from the running container on first use, with [parameters] as its creation
     * parameters.
     */
    inline fun <reified T : Any> inject(vararg parameters: Any?): Lazy<T> =
        lazy { requireKoin().get<T> { org.koin.core.parameter.parametersOf(*parameters) } }

    fun requireKoin(): Koin {
        // Throws instead of returning null when Koin has not been started.
        return koinApplication ?: throw PlayerException()
    }

    fun loadModules(vararg modules: Module) {
        koinApplication?.loadModules(modules.toList())
    }

    fun stopKoin() {
        // Close both session scopes
        koinApplication?.getScopeOrNull("playerSession")?.close()
        // Both scopes are closed before the reference is cleared, otherwise they could no longer
        // be reached.
        koinApplication?.getScopeOrNull("playerUISession")?.close()
        koinApplication = null
    }

    @Throws(SessionActiveException::class)
    fun checkNoActiveSession() {
        // Any player resolvable from the session scope counts as active and is carried in the
        // exception.
        getPlayerSession()?.let {
            throw SessionActiveException(player = it)
        }
    }
}
