/*
 * A one-method source of screen dimensions, implemented by reading the real display size.
 */
package com.veltavo.adtech.core.services

import com.veltavo.adtech.common.Dimensions

interface ScreenSizeProvider {
    fun size(): Dimensions
}
