package di

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoin

/** Lazily takes a definition from the app's Koin container, for activities and services. */
inline fun <reified T : Any> ComponentCallbacks.inject(): Lazy<T> =
    lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoin().get<T>() }
