/*
 * Search field with a close button. A text watcher shows the close button only while there is text
 * and reports every change to the bound model. The close button empties the field before calling
 * onCloseAction. Editor actions go to the navigator, found by walking the context's wrappers up to
 * the main activity.
 */
package com.veltavo.tve.ui.components.views

import android.content.Context
import android.content.ContextWrapper
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import com.veltavo.dlfgo.R
import com.veltavo.luna.mobile.presentation.LunaMainActivity
import com.veltavo.luna.presentation.navigation.FlaggedItem
import com.veltavo.tve.ui.components.models.SearchBarModel

/**
 * The search field with its close button: tells the model each change of the text, clears the
 * text on close, and hands editor actions to the screen's navigator.
 */
class SearchBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    val searchTextView: EditText
    val searchCloseButton: ImageButton
    /**
     * Stays null until bind; changes made before then only toggle the close button.
     */
    private var model: SearchBarModel? = null

    /**
     * Setting this triggers the watcher, so the model hears the new text.
     */
    var searchString: CharSequence
        get() = searchTextView.text
        set(value) = searchTextView.setText(value)

    init {
        orientation = HORIZONTAL
        LayoutInflater.from(context).inflate(R.layout.search_bar, this, true)
        searchTextView = findViewById(R.id.search_text)
        searchCloseButton = findViewById(R.id.search_close)
        searchTextView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(text: Editable) {
                // Hidden while the field is empty.
                searchCloseButton.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
                model?.onQueryChange?.invoke(text)
            }
        })
        searchCloseButton.setOnClickListener {
            // Clearing the text fires the watcher first, so onQueryChange gets an empty query
            // before onCloseAction runs.
            searchTextView.setText("")
            model?.onCloseAction?.invoke()
        }
        searchTextView.setOnEditorActionListener { _, actionId, _ ->
            navigator()?.onSearchAction(actionId)
            // The action counts as handled only when a navigator exists.
            navigator() != null
        }
    }

    fun bind(model: SearchBarModel) {
        this.model = model
        searchTextView.hint = model.searchHintText
    }

    private fun navigator(): FlaggedItem? {
        var current = context
        // Unwraps ContextWrappers until the main activity, or until the chain ends.
        while (current is ContextWrapper && current !is LunaMainActivity) current = current.baseContext
        return (current as? LunaMainActivity)?.getNavigator() as? FlaggedItem
    }
}
