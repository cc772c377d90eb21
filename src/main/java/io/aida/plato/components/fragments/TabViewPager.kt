/*
 * ViewPager that accepts only a ViewPagerAdapter and calls loadContent on each page's fragment
 * when that page is selected, keeping up to 15 pages on each side alive offscreen.
 */
package io.aida.plato.components.fragments

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

open class TabViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs){

    init {
       setupPageListener()
    }

    private fun setupPageListener() {
        offscreenPageLimit = 15
        addOnPageChangeListener(object: SimpleOnPageChangeListener(){
            override fun onPageSelected(position: Int) {
                (adapter as ViewPagerAdapter).getFragment(position).loadContent()
            }
        })

    }

    override fun setAdapter(adapter: PagerAdapter?) {
        // Null is let through so the adapter can be cleared, but any other adapter type is
        // rejected here, which lets onPageSelected cast the adapter to ViewPagerAdapter.
        if (adapter != null && adapter !is ViewPagerAdapter){
            throw RuntimeException("Tab view pager requires a ViewPagerAdapter")
        }

        super.setAdapter(adapter)
    }

}
