/*
 * Turns touches on a RecyclerView into item click and long-click callbacks. A GestureDetector
 * reports taps through onInterceptTouchEvent, which fires onItemClick and claims the event, while
 * long presses reach onItemLongClick from the detector's own callback; both look up the child
 * under the touch at that moment.
 */
package com.beldario.appid719.touch;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener
{
    GestureDetector gestureDetector;
    private OnItemClickListener listener;

    public RecyclerItemTouchListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener)
    {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onSingleTapUp(MotionEvent e)
            {
                // Returning true makes the detector answer true on a tap's up event, the signal
                // onInterceptTouchEvent uses to fire a click.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e)
            {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && RecyclerItemTouchListener.this.listener != null)
                {
                    RecyclerItemTouchListener.this.listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e)
    {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        // By short-circuit order the detector only sees events over a child while a listener is
        // set; the reported position may be NO_POSITION (-1).
        if (child != null && listener != null && gestureDetector.onTouchEvent(e))
        {
            listener.onItemClick(child, rv.getChildAdapterPosition(child));
            return true;
        }
        return false;
    }

    /**
     * After intercept returns true, the rest of that gesture arrives here and is dropped.
     */
    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e)
    {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b)
    {

    }

    public interface OnItemClickListener
    {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
