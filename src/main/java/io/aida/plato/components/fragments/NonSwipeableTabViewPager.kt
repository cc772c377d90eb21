package io.aida.plato.components.fragments

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * TabViewPager without swipe gestures: tabs change only through setCurrentItem (the bottom bar).
 */
class NonSwipeableTabViewPager(context: Context, attrs: AttributeSet) : TabViewPager(context, attrs) {

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean = false

    override fun onTouchEvent(event: MotionEvent): Boolean = false
}
