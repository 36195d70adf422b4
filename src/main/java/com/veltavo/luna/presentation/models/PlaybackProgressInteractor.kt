/*
 * Packs a page loader's two arguments into a Bundle under the loader's own keys.
 */
package com.veltavo.luna.presentation.models

import android.os.Bundle
import com.veltavo.luna.mobile.presentation.LunaPageLoaderFragment

/**
 * A page loader's arguments: the page's [endpoint] (its route, with the request's parameters as a
 * query) and whether an empty page shows the loader's empty-state text ([responseFormat]).
 */
class PlaybackProgressInteractor(val endpoint: String, val responseFormat: Boolean) {

    /**
     * The endpoint keeps its query; the loader's endpointRequest splits it into route and
     * parameters when the page loads.
     */
    fun toBundle(): Bundle = Bundle().apply {
        putString(LunaPageLoaderFragment.ARG_ROUTE, endpoint)
        putBoolean(LunaPageLoaderFragment.ARG_SHOW_EMPTY_STATE, responseFormat)
    }
}
