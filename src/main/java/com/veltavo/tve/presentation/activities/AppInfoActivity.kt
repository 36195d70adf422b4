/*
 * Shows device and build details from AppInfoViewModel and reports how long the screen took to
 * load. onCreate creates the binding before it starts observing, so the observer can always write
 * to the views. Each emission records the content load time, marks when painting starts, fills
 * four text views, then sends the paint time and tracking info to the view model.
 */
package com.veltavo.tve.presentation.activities

import android.os.Bundle
import com.veltavo.tve.databinding.AppInfoBinding
import com.veltavo.tve.presentation.viewmodel.AppInfo
import com.veltavo.tve.presentation.viewmodel.AppInfoViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class AppInfoActivity : BaseTimedActivity() {

    private val viewModel: AppInfoViewModel by viewModel()
    private lateinit var binding: AppInfoBinding

    private fun observeAppInfo() {
        viewModel.getAppInfo().observe(this) { appInfo ->
            updateContentLoadTime(getScreenLoadTimer().getContentLoadTime())
            // Paint start is marked just before the views are filled, so the paint time read
            // afterwards covers only applyToView.
            getScreenLoadTimer().setScreenPaintStartTimestamp()
            appInfo.applyToView()
            val screenPaintTime = getScreenLoadTimer().getScreenPaintTime()
            viewModel.trackScreenLoad(getScreenTrackingInfo(), screenPaintTime)
        }
    }

    private fun AppInfo.applyToView() {
        binding.deviceModelText.text = this.deviceModel
        binding.deviceIdText.text = this.deviceId
        binding.appVersionText.text = this.appVersion
        binding.buildNumberText.text = this.buildNumber
    }

    override fun onBackPressed() {
        super.onBackPressed()
        viewModel.onBack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupScreen()
        binding = AppInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        observeAppInfo()
    }
}
