/*
 * Puts a page load request into an intent as two extras and reads it back, so a page screen can be
 * started for any route.
 */
package com.veltavo.tve.presentation

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.veltavo.luna.templateengine.PageLoadRequest

/** Intents for page screens: the page's route and parameters go as extras. */
object IntentFactory {
    private const val EXTRA_ROUTE = "PAGE_ROUTE"
    private const val EXTRA_PARAMETERS = "PAGE_PARAMETERS"

    /**
     * Parameters are copied into a HashMap because putExtra needs a Serializable, which a plain
     * Map is not.
     */
    fun createIntent(target: Class<out Activity>, context: Context, pageLoadRequest: PageLoadRequest): Intent =
        Intent(context, target)
            .putExtra(EXTRA_ROUTE, pageLoadRequest.route)
            .putExtra(EXTRA_PARAMETERS, HashMap(pageLoadRequest.parameters))

    /** The request an intent carries, null when it has no route. */
    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    fun getPageLoadRequest(intent: Intent?): PageLoadRequest? {
        val route = intent?.getStringExtra(EXTRA_ROUTE) ?: return null
        // Missing parameters, or an extra that is not a map, become an empty map.
        val parameters = intent.getSerializableExtra(EXTRA_PARAMETERS) as? Map<String, String> ?: emptyMap()
        return PageLoadRequest(route, parameters)
    }
}
