/*
 * Serves the App info screen. Device and app details are read once, on the first getAppInfo call,
 * and kept in LiveData for later calls. Screen load timings go only to the debug log, and Back is
 * reported to the event tracker as a navigation click.
 */
package com.veltavo.tve.presentation.viewmodel

import android.content.Context
import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.veltavo.luna.LunaSDK
import com.veltavo.tve.eventtracker.EventTracker
import com.veltavo.tve.eventtracker.click.model.ClickEvent
import com.veltavo.tve.presentation.ScreenTrackingInfo
import com.veltavo.tve.ui.components.utils.ClickType
import com.veltavo.tve.ui.components.utils.ComponentType
import logging.Logger

/**
 * The App info screen's data: the device's maker and model, the session's device id and the app's
 * version name and code from the package.
 */
class AppInfoViewModel(
    private val context: Context,
    private val lunaSdk: LunaSDK,
    private val eventTracker: EventTracker
) : ViewModel() {

    private val appInfo = MutableLiveData<AppInfo>()

    fun getAppInfo(): LiveData<AppInfo> {
        // setValue, so the first call must come from the main thread; later calls return the
        // cached value.
        if (appInfo.value == null) appInfo.value = readAppInfo()
        return appInfo
    }

    private fun readAppInfo(): AppInfo {
        @Suppress("DEPRECATION")
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        @Suppress("DEPRECATION")
        val versionCode = if (Build.VERSION.SDK_INT >= 28) packageInfo.longVersionCode else packageInfo.versionCode.toLong()
        return AppInfo(
            deviceModel = "${Build.MANUFACTURER} ${Build.MODEL}",
            deviceId = lunaSdk.session?.deviceId.orEmpty(),
            appVersion = packageInfo.versionName.orEmpty(),
            buildNumber = versionCode.toString()
        )
    }

    fun trackScreenLoad(info: ScreenTrackingInfo, screenPaintTime: Long) {
        Logger.debug("screen %s: content %d ms, paint %d ms", info.screenName, info.contentLoadTime, screenPaintTime)
    }

    fun onBack() {
        eventTracker.trackClickEvent(
            ClickEvent(
                clickName = ClickType.BACKBUTTON.getClickValue(),
                destinationId = ClickType.BACKBUTTON.getClickValue(),
                showLabel = ComponentType.ACCOUNT.getComponentValue(),
                isNavigationClick = true
            )
        )
    }
}
