/*
 * Supplies a grid with one white-tinted square icon per StartActions entry. It picks the drawable
 * by enum value and reuses recycled ImageViews, so each view is sized and styled only once.
 */
package co.obdato.zoomplayerkotlin.ui.startActivity

import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.ImageView
import androidx.core.content.ContextCompat
import co.obdato.zoomplayerkotlin.R

class ActionsAdapter(val actions: List<StartActions>) : BaseAdapter() {

    override fun getCount(): Int {
        return actions.size
    }

    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val imageView: ImageView
        // Size, tint and padding are set only on freshly built views; a recycled convertView keeps
        // them, so only the image is swapped below.
        if (convertView == null) {
            imageView = ImageView(parent.context)
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            val imageSize = parent.context.resources.getDimensionPixelSize(R.dimen.startActivityGridImages)
            imageView.layoutParams = AbsListView.LayoutParams(imageSize, imageSize)
            // SRC_IN keeps each drawable's shape but paints it entirely in the white colour.
            imageView.setColorFilter(ContextCompat.getColor(imageView.context, R.color.white), PorterDuff.Mode.SRC_IN)
            imageView.setPadding(8, 8, 8, 8)
        } else {
            imageView = convertView as ImageView
        }

        // Exhaustive over the enum, so a new StartActions constant without a branch stops
        // compilation.
        val actionId = when (actions[position]) {
            StartActions.local -> R.drawable.ic_movies
            StartActions.favs -> R.drawable.ic_favorites
            StartActions.settings -> R.drawable.ic_settings
        }
        imageView.setImageResource(actionId)
        return imageView
    }
}
