package com.veltavo.adtech.common

/**
 * A width and height in pixels; the same type as [Dims].
 */
typealias Dimensions = Dims
