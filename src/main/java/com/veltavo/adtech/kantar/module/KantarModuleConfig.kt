/*
 * Adds to KantarConfig an attributeBuilder property that reads settings.attributeBuilder unless an
 * implementer overrides it.
 */
package com.veltavo.adtech.kantar.module

import com.veltavo.adtech.kantar.KantarMarket
import com.veltavo.adtech.kantar.config.KantarConfig

internal interface KantarModuleConfig : KantarConfig {
    val attributeBuilder: KantarMarket
        get() = settings.attributeBuilder
}
