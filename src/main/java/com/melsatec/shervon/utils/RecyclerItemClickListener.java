/*
 * Tells taps from long presses with a GestureDetector fed from onInterceptTouchEvent. A finished
 * tap is reported there, while a long press is reported from the detector's own callback. Both
 * find the row under the touch point and its adapter position. Because onInterceptTouchEvent
 * always returns false, the touches still reach the RecyclerView and its rows.
 */
package com.melsatec.shervon.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports taps and long presses on a RecyclerView with the adapter position of the row under the
 * finger, or -1 (and no view) when the touch is not on a row.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener
{
    public interface OnItemClickListener
    {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, final OnItemClickListener listener)
    {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onSingleTapUp(MotionEvent e)
            {
                // Returning true makes the detector's onTouchEvent return true on the ACTION_UP
                // that ends a tap, which onInterceptTouchEvent takes as a click.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e)
            {
                // Fires while the finger is still down, once the detector's long-press timeout has
                // passed.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                listener.onItemLongClick(child, getPosition(recyclerView, child));
            }
        });
    }

    private static int getPosition(RecyclerView recyclerView, View child)
    {
        // A touch between or beyond the rows finds no child, which gives NO_POSITION (-1). A row
        // with no adapter position yet gives -1 as well.
        return (child == null) ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e)
    {
        // Every event goes through the detector so that it can track the whole gesture. Only a
        // completed tap returns true.
        if (gestureDetector.onTouchEvent(e))
        {
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            listener.onItemClick(child, getPosition(recyclerView, child));
        }
        return false;
    }

    /**
     * Stays empty: the RecyclerView only routes events here after an intercept returns true, which
     * never happens.
     */
    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e)
    {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept)
    {
    }
}
