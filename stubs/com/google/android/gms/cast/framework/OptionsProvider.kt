// Stand-in for the Cast framework's OptionsProvider (play-services-cast-framework is not served):
// the app class, named in the manifest, that gives the framework its options.
package com.google.android.gms.cast.framework

import android.content.Context

interface OptionsProvider {
    fun getCastOptions(context: Context): CastOptions
}
