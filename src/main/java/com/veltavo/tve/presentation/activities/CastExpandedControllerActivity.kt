/*
 * Extends the Cast expanded controller with ten-second rewind and forward buttons, a Cast route
 * button in the menu, an options item and a live-status indicator. onCreate binds the content root
 * and puts 10000 ms seeks on button slots 1 and 2. onStart observes live status to hide or show
 * the start text and to rebuild the menu. When the options dialog is absent, an error dialog opens
 * with request code 1234, and a result for that code leads to the view model's retry.
 */
package com.veltavo.tve.presentation.activities

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.veltavo.dlfgo.R
import com.veltavo.luna.presentation.dialog.DialogHelper
import com.veltavo.luna.presentation.dialog.DialogUtils
import com.veltavo.tve.databinding.CastExpandedBinding
import com.veltavo.tve.extensions.contentRootView
import com.veltavo.tve.extensions.isAtLeastR
import com.veltavo.tve.presentation.viewmodel.CastExpandedViewModel
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class CastExpandedControllerActivity : ExpandedControllerActivity() {
    private val viewModel: CastExpandedViewModel by viewModel()
    private val dialogHelper: DialogHelper by inject()
    private var optionsDialog: DialogFragment? = null
    lateinit var binding: CastExpandedBinding

    /**
     * Request code 1234 must match the one onActivityResult passes to DialogUtils, which is how
     * the dialog's result leads back to retry.
     */
    private fun showErrorDialog() {
        dialogHelper.showDialog(
            DialogHelper.DialogHost.ActivityHost(this),
            1234,
            R.string.error,
            R.string.error_generic_message,
            R.string.try_again,
            R.string.ok,
            cancelable = true
        )
    }

    /**
     * Every result is handed to DialogUtils along with the expected code 1234; the lambda calls
     * onRetry on the view model.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        DialogUtils.handleActivityResult(
            1234,
            requestCode,
            resultCode,
            data,
            { viewModel.onRetry() }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CastExpandedBinding.bind(contentRootView())
        val rewindButton: ImageView = getButtonImageViewAt(1)
        val forwardButton: ImageView = getButtonImageViewAt(2)
        obtainStyledAttributes(intArrayOf(R.attr.selectableItemBackgroundBorderless)).recycle()
        rewindButton.setImageResource(R.drawable.ic_expanded_cast_rewind_10s)
        forwardButton.setImageResource(R.drawable.ic_expanded_cast_forward_10s)
        // Both seek steps are 10000 ms, matching the 10s icons set above.
        uiMediaController.bindViewToRewind(rewindButton, 10000L)
        uiMediaController.bindViewToForward(forwardButton, 10000L)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.cast_menu, menu)
        // Attaches the Cast route picker to the media_route_menu_item entry inflated from
        // cast_menu.
        CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item)
        return true
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // Returns true for every item, including items other than kebabIcon.
        super.onOptionsItemSelected(menuItem)
        if (menuItem.itemId == R.id.kebabIcon) {
            optionsDialog?.let {
                it.show(supportFragmentManager, null)
            } ?: run {
                showErrorDialog()
            }
        }
        return true
    }

    override fun onStart() {
        super.onStart()
        // isLive true hides the start text and false shows it; invalidateOptionsMenu makes
        // onCreateOptionsMenu run again.
        viewModel.getLiveStatus().observe(this) { isLive ->
            val view = binding.startText
            view.visibility = if (isLive) View.GONE else View.VISIBLE
            invalidateOptionsMenu()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Applied each time the window regains focus: API 30 and above turns decor fitting on,
            // and older versions set the stable, hide-navigation and fullscreen layout flags
            // instead.
            if (Build.VERSION.SDK_INT.isAtLeastR()) {
                window.setDecorFitsSystemWindows(true)
            } else {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            }
        }
    }

    companion object
}
