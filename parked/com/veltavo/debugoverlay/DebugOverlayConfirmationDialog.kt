package com.veltavo.debugoverlay

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialogFragment
import com.veltavo.dlfgo.R
import device.isAndroidTV
import di.DependencyContainer
import overlay.DebugOverlaySettings
import overlay.MobileDisableInstruction
import overlay.TvDisableInstruction
import overlaykoin.DebugOverlayKoin
import overlaykoin.DebugOverlayKoinComponent
import overlaykoin.playerSessionQualifier

/**
 * This fragment displays a dialog that asks the user to confirm or cancel.
 *
 * It includes a brief description of what the user/viewer can do to reset the overlay.
 *
 * When on Android TV, the instruction may also ask the user to hold a button instead of
 * pressing it.
 */
internal class DebugOverlayConfirmationDialog : AppCompatDialogFragment(), DebugOverlayKoinComponent {
    // The framework recreates the dialog with no arguments, so the container comes from the
    // context it is attached to.
    override val koinInstance: DependencyContainer by lazy { DebugOverlayKoin.forContext(requireContext()) }

    /**
     * All three lookups share the "playerSession" scope, made on first use if absent; the lazy
     * wrappers postpone resolving until a button is pressed or the text is set.
     */
    private val sessionProvider: Lazy<DebugOverlaySettings> =
        lazy { getKoin().getOrCreateScope("playerSession", playerSessionQualifier).get<DebugOverlaySettings>() }
    private val tvSteps: Lazy<TvDisableInstruction> =
        lazy { getKoin().getOrCreateScope("playerSession", playerSessionQualifier).get<TvDisableInstruction>() }
    private val mobileSteps: Lazy<MobileDisableInstruction> =
        lazy { getKoin().getOrCreateScope("playerSession", playerSessionQualifier).get<MobileDisableInstruction>() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The layout goes into container directly through View.inflate instead of the given
        // inflater.
        return View.inflate(context, R.layout.dialog_debug_overlay_confirmation, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.debug_overlay_ok_button)
            .setOnClickListener {
                // OK and Cancel both write the overlay setting before dismissing, so closing
                // through a button always leaves an explicit enabled or disabled value.
                sessionProvider.value.setOverlayEnabled(true)
                dismiss()
            }
        view.findViewById<Button>(R.id.debug_overlay_cancel_button)
            .setOnClickListener {
                sessionProvider.value.setOverlayEnabled(false)
                dismiss()
            }
        // Configure the instruction string (varying based on appropriate device type and the
        // steps/sequence of actions required to reset/disable the overlay)
        view.findViewById<TextView>(R.id.debug_off_instruction)
            .text =
            if (view.context.isAndroidTV()) {
                // TV and mobile resolve different instruction types, and only the one chosen here
                // is ever created.
                tvSteps.value.instruction(view.context)
            } else {
                mobileSteps.value.instruction(view.context)
            }
    }

    override fun onStart() {
        // These overrides only call the superclass and change nothing.
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }
}
