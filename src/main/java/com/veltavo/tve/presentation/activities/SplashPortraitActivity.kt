package com.veltavo.tve.presentation.activities

/** The splash screen of phones, held in portrait by the manifest. */
class SplashPortraitActivity : SplashActivity()
