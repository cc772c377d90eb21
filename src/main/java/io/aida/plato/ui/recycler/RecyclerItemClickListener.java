/*
 * Turns touches on a RecyclerView into item click and long click callbacks. onInterceptTouchEvent
 * passes events over a child to a GestureDetector; when it reports a single tap, it calls
 * onItemClick with that child's adapter position and consumes the event. The detector's long press
 * handler finds the child under the press and calls onItemLongClick. onTouchEvent and
 * onRequestDisallowInterceptTouchEvent do nothing.
 */
package io.aida.plato.ui.recycler;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private GestureDetector gestureDetector;
    private OnItemClickListener listener;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
        this.listener = listener;
        // Setup Gesture Detector
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                    // a single tap is reported as handled, so onInterceptTouchEvent treats it as a click
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                        if (child != null && RecyclerItemClickListener.this.listener != null) {
                            // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1) for
                            // a child that is being removed, and that value is passed on
                            // unchanged.
                            RecyclerItemClickListener.this.listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                        }
                    }
                }
        );
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View childView = rv.findChildViewUnder(e.getX(), e.getY());

        // Because of short-circuiting, the detector sees events only over a child and only while a
        // listener is set. Returning true intercepts the tap, so the child view does not also
        // receive it.
        if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(childView, rv.getChildAdapterPosition(childView));
            return true;
        }

        return false;
    }

    public interface OnItemClickListener {

        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }
}
