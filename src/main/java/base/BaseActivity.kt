/*
 * An open AppCompatActivity subclass that adds nothing of its own.
 */
package base

import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity()
