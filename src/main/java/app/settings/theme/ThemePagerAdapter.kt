/*
 * Feeds a ViewPager one page per theme item, each inflated from a layout binding and coloured with
 * the given palette. The pager calls instantiateItem to build and attach a page, keeps the
 * returned root view as the page's key, matches views to keys through isViewFromObject and
 * detaches them in destroyItem.
 */
package app.settings.theme

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import app.binding.ConstraintContentBinding
import app.solar.model.Palette

internal class ThemePagerAdapter(
    private val context: Context,
    private val items: List<ThemeItem>,
    private val palette: Palette,
) : PagerAdapter(){
    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as ViewGroup)
    }

    override fun getCount() = items.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The inflater comes from the adapter's context, not from the container.
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val binding = ConstraintContentBinding.inflate(inflater, container, false)
        val item = items[position]
        binding.iconView.setImageResource(item.iconRes)
        binding.subtitleText.setText(item.subtitleRes)
        binding.titleText.setText(item.titleRes)
        binding.subtitleText.setTextColor(palette.foreground)
        binding.titleText.setTextColor(palette.foreground)
        // The root is tagged with its ThemeItem, so code holding a page view can find which theme
        // it shows.
        binding.root.tag = item
        container.addView(binding.root)
        return binding.root
    }

    /**
     * An identity match is enough because the key returned from instantiateItem is the view
     * itself.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj
}
