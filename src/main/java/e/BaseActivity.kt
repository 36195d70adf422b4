package e

import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity

/** An activity whose content is the given layout, set when it is created. */
open class BaseActivity(@LayoutRes contentLayoutId: Int) : AppCompatActivity(contentLayoutId)
