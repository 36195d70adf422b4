/*
 * Helpers for screen naming and logo accessibility texts. The screen name goes into the shared
 * AnalyticsState, and logo descriptions are built from string resources.
 */
package com.veltavo.tve.extensions

import android.content.Context
import analytics.AnalyticsState
import com.veltavo.dlfgo.R

/** Names the screen the user is on, for the analytics events that follow. */
fun setScreenName(context: Context, name: String) {
    AnalyticsState.screenName = name
}

/**
 * Fills the logo description with the app's own name.
 */
fun getLogoDescription(context: Context): String = context.getString(R.string.logo_description, context.getString(R.string.app_name))

/** The partner logo's description; without a partner name, the plain logo description. */
fun getPartnerDescription(context: Context, partnerName: String?): String =
    if (partnerName.isNullOrBlank()) context.getString(R.string.partner_logo_description_default)
    else context.getString(R.string.logo_description, partnerName)
