/*
 * Feeds a FragmentPagerAdapter from fragment and title pairs, and a null list shows no pages;
 * getItem and getPageTitle throw NullPointerException on a null list or entry.
 */
package app.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

internal class PageAdapter(
    fragmentManager: FragmentManager, private var pageEntries: List<Pair<out Fragment, String>?>?
) : FragmentPagerAdapter(fragmentManager) {

    override fun getCount() = pageEntries?.size ?: 0

    override fun getPageTitle(position: Int): CharSequence? = pageEntries!![position]!!.second

    override fun getItem(position: Int): Fragment = pageEntries!![position]!!.first
}
