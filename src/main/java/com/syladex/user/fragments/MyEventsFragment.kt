/*
 * Shows three swipeable tabs of event lists: upcoming, completed and all. A pager adapter is built
 * from the three tab fragment classes and set on the ViewPager, and the tab strip is then bound to
 * that pager so that titles and swipes stay in step.
 */
package com.syladex.user.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.syladex.user.R
import com.syladex.user.fragments.events_tab.AllEventFragment
import com.syladex.user.fragments.events_tab.CompletedFragment
import com.syladex.user.fragments.events_tab.UpcomingFragment
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems

class MyEventsFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_my_events, container, false)
        // The child fragment manager nests the tab fragments under this fragment, and the order of
        // the add calls sets the pager positions 0, 1 and 2.
        val pages = FragmentPagerItemAdapter(childFragmentManager,
            FragmentPagerItems.with(activity)
                .add(R.string.upcoming,UpcomingFragment::class.java)
                .add(R.string.completed, CompletedFragment::class.java)
                .add(R.string.all, AllEventFragment::class.java)
                .create())
        val viewPager = view.findViewById<ViewPager>(R.id.viewpager)
        viewPager.adapter = pages
        val viewPagerTab = view.findViewById<SmartTabLayout>(R.id.viewpagertab)
        // This must follow setting the adapter, because the tab strip builds its tabs from the
        // pager's current adapter.
        viewPagerTab.setViewPager(viewPager)
        return view
    }
}
