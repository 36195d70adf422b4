package com.veltavo.adtech.sdk.compat

import com.veltavo.adtech.common.models.Platform

/**
 * The type of device this SDK is running on.
 * @param deviceType the type of the device, used for configuring timeouts.
 */
internal class DeviceConfig(val deviceType: Platform)
