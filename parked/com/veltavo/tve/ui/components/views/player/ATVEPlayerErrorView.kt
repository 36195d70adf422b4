/*
 * Shows and reports player playback errors, picking the title, message and button for each known
 * error code and falling back to a generic message for any other code. reportError sets the text
 * and also sends an analytics error event, while showError sets the text after the base view's own
 * showError, except in the concurrent-stream case. setupButtonClickListener then wires the retry
 * button for the same code. All view access goes through a binding that exists only between
 * onFinishInflate and onDetachedFromWindow, so calls outside that window update nothing. The login
 * state is read fresh on every isLoggedIn call.
 */
package com.veltavo.tve.ui.components.views.player

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import androidx.annotation.StringRes
import callbacks.Callbacks.CallbackHandler
import com.veltavo.android.events.payloads.ErrorPayload
import com.veltavo.dlfgo.R
import com.veltavo.tve.ui.components.utils.ErrorComponent
import com.veltavo.tve.ui.components.utils.ErrorLocation
import com.veltavo.tve.ui.components.utils.PostfixType
import errorevents.ErrorEventBuilder
import kotlin.jvm.JvmOverloads
import listeners.RetryClickListener
import navigation.CallbackType
import org.koin.core.KoinComponent
import playerbinding.ATVEPlayerErrorBinding
import playererror.BasePlayerErrorView
import usecases.UserLoginStateUseCase

class ATVEPlayerErrorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : BasePlayerErrorView(context, attrs, 0), KoinComponent {

    /**
     * Koin resolves both dependencies lazily, on the first read of value.
     */
    private val userLoginStateUseCase: Lazy<UserLoginStateUseCase> = getKoin().inject()
    private val callbackHandler: Lazy<CallbackHandler> = getKoin().inject()
    /**
     * Null before inflation finishes and after detach; every setter uses safe calls, so they do
     * nothing in those windows.
     */
    private var binding: ATVEPlayerErrorBinding? = null

    /**
     * Makes the retry button visible, relabels it and moves focus to it, so a remote or keyboard
     * user lands on the only action.
     */
    private fun setButtonText(@StringRes buttonText: Int) {
        binding?.apply {
            errorRetry?.apply {
                visibility = VISIBLE
                text = context.getString(buttonText)
                requestFocus()
            }
        }
    }

    private fun setErrorMessage(@StringRes message: Int) {
        binding?.errorMessage?.apply {
            text = context.getString(message)
        }
    }

    /**
     * A null resource id sets the title text to null, which clears any earlier title.
     */
    private fun setTitle(@StringRes title: Int?) {
        binding?.errorTitle?.apply {
            text = title?.let { this@ATVEPlayerErrorView.context.getString(it) }
        }
    }

    /**
     * Sets the same title and message as showError, except for concurrent streams, where only the
     * message is set, and then sends an event carrying those strings as name and description. The
     * postfix classifies the error, for example NETWORKCONNECTION for network errors and
     * AUTHORIZATION for non-entitled video.
     */
    override fun reportError(message: String, errorCode: String) {
       when (errorCode) {
           NETWORK_ERROR_CODE -> {
               setTitle(R.string.player_network_error_title)
               setErrorMessage(R.string.player_network_error_message)
               sendErrorEvent(
                   errorCode,
                   context.getString(R.string.player_network_error_title),
                   context.getString(R.string.player_network_error_message),
                   PostfixType.NETWORKCONNECTION
               )
           }
           NON_ENTITLED_VIDEO_CODE -> {
               setTitle(R.string.player_error_not_found_title)
               setErrorMessage(R.string.player_non_entitled_video_error_message)
               // The retry button becomes a link-provider action, shown only to logged-in users;
               // logged-out users see it hidden.
               binding?.errorRetry?.apply {
                   text = context.getString(R.string.link_tv_provider)
                   visibility = if (isLoggedIn()) VISIBLE else GONE
               }
               sendErrorEvent(
                   errorCode,
                   context.getString(R.string.player_error_not_found_title),
                   context.getString(R.string.player_non_entitled_video_error_message),
                   PostfixType.AUTHORIZATION
               )
           }
           NOT_FOUND_CODE -> {
               setTitle(R.string.player_error_not_found_title)
               setErrorMessage(R.string.player_error_not_found)
               sendErrorEvent(
                   errorCode,
                   context.getString(R.string.player_error_not_found_title),
                   context.getString(R.string.player_error_not_found),
                   PostfixType.PLAYBACK
               )
           }
           USER_NOT_LOGGED_IN_CODE -> {
               setTitle(R.string.player_error_not_found_title)
               setErrorMessage(R.string.player_error_login_message)
               sendErrorEvent(
                   errorCode,
                   context.getString(R.string.player_error_not_found_title),
                   context.getString(R.string.player_error_login_message),
                   PostfixType.AUTHENTICATION
               )
           }

           CONCURRENT_STREAM_CODE -> {
               setErrorMessage(R.string.player_error_concurrent_streams_message)
               setButtonText(R.string.ok_button_text)
               sendErrorEvent(
                   errorCode,
                   context.getString(R.string.player_error_concurrent_streams_title),
                   context.getString(R.string.player_error_concurrent_streams_message),
                   PostfixType.CONCURRENTSTREAMLIMIT
               )
           }
           GEO_BLOCK_CODE -> {
               setTitle(R.string.player_error_geo_blocking_message)
               sendErrorEvent(
                   errorCode,
                   context.getString(R.string.player_error_geo_blocking_message),
                   context.getString(R.string.player_error_geo_blocking_message),
                   PostfixType.NETWORKCONNECTION
               )
           }
           else -> {
               setTitle(R.string.player_error_title)
               setErrorMessage(R.string.player_error_generic)
               sendErrorEvent(
                   errorCode,
                   context.getString(R.string.player_error_title),
                   context.getString(R.string.player_error_generic),
                   PostfixType.PLAYBACK
               )
           }
       }
    }

    /**
     * Each branch except concurrent streams calls the base showError first and then overwrites the
     * title and message. Most codes pass false as fullscreen, whatever the caller asked for. Only
     * the else branch forwards the caller's value, and the non-entitled branch passes the login
     * state.
     */
    override fun showError(fullscreen: Boolean, errorCode: String) {
        when (errorCode) {
            NETWORK_ERROR_CODE -> {
                super.showError(false, errorCode)
                setTitle(R.string.player_network_error_title)
                setErrorMessage(R.string.player_network_error_message)
            }
            NON_ENTITLED_VIDEO_CODE -> {
                // Fullscreen follows the login state here, matching the retry button's visibility
                // set below.
                super.showError(isLoggedIn(), errorCode)
                setTitle(R.string.player_error_not_found_title)
                setErrorMessage(R.string.player_non_entitled_video_error_message)
                binding?.errorRetry?.apply {
                    text = context.getString(R.string.link_tv_provider)
                    visibility = if (isLoggedIn()) VISIBLE else GONE
                }
            }
            NOT_FOUND_CODE -> {
                super.showError(false, errorCode)
                setTitle(R.string.player_error_not_found_title)
                setErrorMessage(R.string.player_error_not_found)
            }
            USER_NOT_LOGGED_IN_CODE -> {
                super.showError(false, errorCode)
                setTitle(R.string.player_error_not_found_title)
                setErrorMessage(R.string.player_error_login_message)
            }
            // Uses the OK label on the retry button, which setupButtonClickListener wires to a
            // RetryClickListener.
            CONCURRENT_STREAM_CODE -> {
                setTitle(R.string.player_error_concurrent_streams_title)
                setErrorMessage(R.string.player_error_concurrent_streams_message)
                setButtonText(R.string.ok_button_text)
            }
            GEO_BLOCK_CODE -> {
                super.showError(false, errorCode)
                setTitle(R.string.player_error_geo_blocking_message)
            }
            else -> {
                super.showError(fullscreen, errorCode)
                setTitle(R.string.player_error_title)
                setErrorMessage(R.string.player_error_generic)
            }
        }
    }

    /**
     * Every event is tagged as user facing, from the player component, at the fullscreen position,
     * whatever mode the view is shown in.
     */
    fun sendErrorEvent(errorCode:String, errorName:String, errorMessage:String, postfixType:PostfixType) {
        ErrorEventBuilder().send(
            action = ErrorPayload.ActionType.USER_FACING,
            component = ErrorComponent.PLAYER,
            postfix = postfixType,
            code = errorCode,
            name = errorName,
            position = ErrorLocation.FULLSCREEN,
            description = errorMessage
        )
    }

    /**
     * Call after showError with the same code, so the listener matches the text and visibility
     * already set. Branches that touch the binding return early if it is null. All other codes
     * defer to the base class.
     */
    override fun setupButtonClickListener(errorCode: String) {
        when (errorCode) {
            NETWORK_ERROR_CODE -> {
                super.setupButtonClickListener(errorCode)
            }
            NON_ENTITLED_VIDEO_CODE -> {
                if (isLoggedIn()) {
                    // A logged-in user's click goes to onErrorButtonClick. Logged-out users get
                    // the base behaviour, and the button was hidden for them in showError.
                    binding?.errorRetry?.apply { setOnClickListener { onErrorButtonClick(this, it) } } ?: return
                } else {
                    super.setupButtonClickListener(errorCode)
                }
            }
            NOT_FOUND_CODE -> {
                binding?.errorRetry?.apply { setOnClickListener(RetryClickListener(this)) } ?: return
            }
            USER_NOT_LOGGED_IN_CODE -> {
                super.setupButtonClickListener(errorCode)
            }
            CONCURRENT_STREAM_CODE -> {
                binding?.errorRetry?.apply { setOnClickListener(RetryClickListener(this)) } ?: return
            }
            GEO_BLOCK_CODE -> {
                super.setupButtonClickListener(errorCode)
            }
            else -> {
                super.setupButtonClickListener(errorCode)
            }
        }
    }

    /**
     * The view argument is unused; the signature matches the click lambda that passes both the
     * button and the clicked view.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun onErrorButtonClick(button: Button, view: View) {
        // The callback handler receives the button's context and the LinkTvProvider type.
        callbackHandler.value.handle(button.context, CallbackType.LinkTvProvider)
    }

    /**
     * Binds the five child views by id as soon as inflation ends; any missing one fails fast with
     * its resource name.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        fun missingView(id: Int) =
            NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
        binding = ATVEPlayerErrorBinding(
            rootView = this,
            errorBackButton = findViewById(R.id.error_back_button) ?: throw missingView(R.id.error_back_button),
            errorCast = findViewById(R.id.error_cast) ?: throw missingView(R.id.error_cast),
            errorMessage = findViewById(R.id.error_message) ?: throw missingView(R.id.error_message),
            errorRetry = findViewById(R.id.error_retry) ?: throw missingView(R.id.error_retry),
            errorTitle = findViewById(R.id.error_title) ?: throw missingView(R.id.error_title)
        )
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        binding = null
    }

    /**
     * Invokes the use case on each call, so two calls during one error can see different login
     * states.
     */
    fun isLoggedIn() = userLoginStateUseCase.value.invoke().isLoggedIn()

    /**
     * Codes are matched by exact string equality; any other value, including an empty string,
     * takes the else branch.
     */
    companion object {
        private const val NETWORK_ERROR_CODE = "network.error"
        private const val NON_ENTITLED_VIDEO_CODE = "10000"
        private const val NOT_FOUND_CODE = "not.found"
        private const val USER_NOT_LOGGED_IN_CODE = "access.denied.missingpackage"
        private const val CONCURRENT_STREAM_CODE = "concurrentstreams.exceeded"
        private const val GEO_BLOCK_CODE = "access.denied.geoblocked"
    }
}
