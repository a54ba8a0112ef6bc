package app.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.K_2

internal class PageAdapter(
    fragmentManager: FragmentManager, private var pageEntries: List<Pair<out Fragment, String>?>?
) : K_2(fragmentManager) {

    /**
     * A null entry list reports zero pages.
     */
    override fun d() = pageEntries?.size ?: 0

    /**
     * Assumes a non-null list and a non-null entry at position, and throws otherwise.
     */
    override fun f(position: Int): CharSequence? = pageEntries!![position]!!.second

    override fun t(position: Int): Fragment = pageEntries!![position]!!.first
}
