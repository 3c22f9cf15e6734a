/*
 * Base frame layout that holds the loaded asset's path, null until set, and an overridable
 * duration.
 */
package co.obdato.zoomplayerkotlin.ui.controls

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

open class TimeBaseLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    var assetPath : String? = null
    open var duration : Long = 0
}
