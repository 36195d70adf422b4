// Stand-in for the Cast framework's ExpandedControllerActivity (play-services-cast-framework is not
// served): an AppCompatActivity showing the framework's layout cast_expanded_controller_activity
// (its stand-in is in the app's res/layout) with four button slots, and its UIMediaController.
package com.google.android.gms.cast.framework.media.widget

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.cast.framework.R
import com.google.android.gms.cast.framework.media.UIMediaController

abstract class ExpandedControllerActivity : AppCompatActivity() {
    lateinit var uiMediaController: UIMediaController
        private set

    private val buttonIds = intArrayOf(R.id.button_0, R.id.button_1, R.id.button_2, R.id.button_3)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cast_expanded_controller_activity)
        uiMediaController = UIMediaController(this)
    }

    fun getButtonImageViewAt(slotIndex: Int): ImageView = findViewById(buttonIds[slotIndex])
}
