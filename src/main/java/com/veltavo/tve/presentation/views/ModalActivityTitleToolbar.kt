/*
 * A title-bar toolbar for modal screens. On every bind it turns on the host activity's action bar
 * with the my_list title and an up arrow. Its navigation click fires the back-press event and then
 * finishes the activity.
 */
package com.veltavo.tve.presentation.views

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.veltavo.common.getActivity
import com.veltavo.dlfgo.R
import com.veltavo.luna.presentation.LunaToolbar
import com.veltavo.luna.presentation.ToolbarHostActivity
import com.veltavo.luna.templateengine.RequestContext
import com.veltavo.tve.eventmanager.screeneventtriggers.BackPressClickEvent
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ModalActivityTitleToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LunaToolbar(context, attrs, defStyleAttr), KoinComponent {

    private val backPressClickLazy = inject<BackPressClickEvent>()

    private val backPressClickEvent: BackPressClickEvent by backPressClickLazy

    fun setupTitleBar() {
        // Show title bar
        (getActivity() as? ToolbarHostActivity)?.supportActionBar?.apply {
            setDisplayShowTitleEnabled(true)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setTitle(R.string.my_list)
        }

        setNavigationOnClickListener { onNavigationClicked() }
    }

    override fun bind(requestContext: RequestContext?, targetPage: String, scrollable: RecyclerView?) {
        // The parent binds first, and the title bar is set up again on each bind.
        super.bind(requestContext, targetPage, scrollable)
        setupTitleBar()
    }

    private fun onNavigationClicked() {
        // The event is triggered before finish so it is sent while the activity still exists.
        backPressClickEvent.trigger()
        getActivity()?.finish()
    }
}
