/*
 * Feeds a pager with fragments taken from a list of fragment and label pairs. Page 0 is titled
 * from a string resource, and page 1 takes a device name that can be changed.
 */
package config

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class ConfigurationPagerAdapter(
    context: Context,
    fragmentManager: FragmentManager,
    private var fragments: List<Pair<Fragment, String>>?,
    private var deviceName: String
) : FragmentPagerAdapter(fragmentManager) {

    // title of the first page
    private val title = context.getString(2131886658)

    /**
     * A null list yields zero pages.
     */
    override fun getCount(): Int = fragments?.size ?: 0

    /**
     * Pages past index 1 get an empty title.
     */
    override fun getPageTitle(position: Int): CharSequence {
        return when (position) {
            0 -> title
            1 -> deviceName

            else -> ""
        }
    }

    /**
     * The label in each pair is ignored, and a null list makes the !! throw.
     */
    override fun getItem(position: Int): Fragment {
        val source = fragments!![position]
        val item = source.first

        return item
    }

    /**
     * Does not notify the pager itself.
     */
    fun setDeviceName(value: String) {
        deviceName = value
    }
}
