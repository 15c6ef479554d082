/*
 * RecyclerView adapter base whose subclasses must return the MessagesParcelable shown at a given
 * position.
 */
package com.melsatec.shervon.adapter;

import android.support.v7.widget.RecyclerView;

public abstract class MessagesRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>{
    public abstract MessagesParcelable getItem(int position);
}
