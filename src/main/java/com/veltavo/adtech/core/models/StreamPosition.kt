package com.veltavo.adtech.core.models

import com.veltavo.adtech.common.MediaPosition

/**
 * A position in the stream (ads included), as opposed to a position in the content.
 */
typealias StreamPosition = MediaPosition
