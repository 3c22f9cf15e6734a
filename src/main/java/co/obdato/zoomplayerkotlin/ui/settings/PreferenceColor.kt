/*
 * Settings entry that shows a color swatch and, on each tap, steps through a fixed palette and
 * saves the new color. The key picks which of three color settings in ZoomPlayer.preferences it
 * reads and writes. Binding reads the stored color, paints the swatch and finds that color's
 * position in the palette.
 */
package co.obdato.zoomplayerkotlin.ui.settings

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log

import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder

import co.obdato.zoomplayerkotlin.R
import co.obdato.zoomplayerkotlin.app.ZoomPlayer

class PreferenceColor @JvmOverloads constructor(context: Context?, attrs: AttributeSet?): Preference(context, attrs) {

    /**
     * Fallback palette of six parsed hex colors; init replaces it with ten resource colors
     * whenever a context is given.
     */
    var colors = listOf("#18ffff", "#F57C00", "#03A9F4", "#ff0000", "#00ff00", "#ffffff").map { Color.parseColor(it) }
    init {
        setWidgetLayoutResource(R.layout.preference_colors)

        context?.resources?.apply {
            colors = listOf(
                getColor(R.color.selectable1), getColor(R.color.selectable2),
                getColor(R.color.selectable3), getColor(R.color.selectable4),
                getColor(R.color.selectable5), getColor(R.color.selectable6),
                getColor(R.color.selectable7), getColor(R.color.selectable8),
                getColor(R.color.selectable9), getColor(R.color.selectable10)
            )
        }
    }
    override fun onBindViewHolder(holder: PreferenceViewHolder?) {
        super.onBindViewHolder(holder)
        val prefs = ZoomPlayer.preferences
        // Unknown keys yield -1, which as an ARGB int is opaque white.
        val storedColor = when(key) {
            "pref_primary_color" -> prefs.primaryColor
            "pref_secondary_color" -> prefs.secondaryColor
            "pref_bookmark_color" -> prefs.bookmarkColor
            else -> -1
        }

        Log.d("PreferenceColor", "onBindViewHolder, $key")
        // A stored color not in the palette gives -1 here, so the first tap selects colors[0].
        var index = colors.indexOf(storedColor)
        // Only the swatch reacts to taps; the row itself is made unclickable.
        holder?.itemView?.isClickable = false
        val colorView = holder?.findViewById(R.id.prefColorView)
        colorView?.isClickable = true
        colorView?.setBackgroundColor(storedColor)
        // Each click cycles to the next selectable color and stores it
        colorView?.setOnClickListener {
            // Wraps around: with ten colors, index 9 goes to 0.
            index = (index + 1) % colors.size
            val color = colors[index]
            it.setBackgroundColor(color)
            Log.d("PreferenceColor", "onBindViewHolder, $key, $color")

            // Keys other than these three change the swatch but store nothing.
            when(key) {
                "pref_primary_color" -> prefs.primaryColor = color
                "pref_secondary_color" -> prefs.secondaryColor = color
                "pref_bookmark_color" -> prefs.bookmarkColor = color
            }
        }
    }
}
