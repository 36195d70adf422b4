/*
 * These extension getters on IdResources and LayoutResources let BrightLine code read its R ids
 * through the same objects as the other overlays. Each getter returns the generated constant on
 * every read.
 */
package com.veltavo.adtech.sdk.brightline.view

import com.veltavo.adtech.sdk.IdResources
import com.veltavo.adtech.sdk.LayoutResources
import com.veltavo.dlfgo.R

// The BrightLine view's ids and layout, next to the other ad overlays' in IdResources and
// LayoutResources.

internal val IdResources.txtAdCounter: Int get() = R.id.txt_ad_counter
internal val IdResources.txtAdCountdownTimer: Int get() = R.id.txt_ad_countdown_timer
internal val IdResources.brightLineHostingView: Int get() = R.id.bright_line_hosting_view
internal val IdResources.adOverlay: Int get() = R.id.ad_overlay
internal val IdResources.adOverlayMessage: Int get() = R.id.ad_overlay_message

internal val LayoutResources.brightLineView: Int get() = R.layout.bright_line_view
