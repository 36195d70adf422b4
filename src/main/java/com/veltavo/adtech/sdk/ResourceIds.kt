package com.veltavo.adtech.sdk

import com.veltavo.dlfgo.R

/**
 * Resources of the ad-tech SDK that its code opens by id.
 */
internal object ResourceIds {
    /** The OM SDK service script bundled with the app, used when the remote one can't be fetched. */
    val OPEN_MEASUREMENT_SCRIPT: Int get() = R.raw.omsdk_v1
}
