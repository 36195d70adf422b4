package com.veltavo.player.ui.core.styling

import android.content.res.Resources
import com.veltavo.player.ui.common.styling.StylingConfig

/**
 * The styling used when the host sets no override: the player's own resources, as themed by the
 * player view's context.
 */
class DefaultStylingConfig(val resources: Resources) : StylingConfig
