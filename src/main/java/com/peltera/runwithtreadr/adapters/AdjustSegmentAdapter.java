/*
 * Binds each RunSegment through AdjustSegmentViewHolder. On a checkbox click it copies the tick
 * into that segment and then calls the listener with the whole list, the new-time TextView and the
 * current time value. The adapter never changes time itself: only setTime sets it, and it starts
 * at 0. The segment list is held by reference, so ticks are written straight into the caller's
 * segments.
 */
package com.peltera.runwithtreadr.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.data.RunSegment;
import com.peltera.runwithtreadr.data.User;
import com.peltera.runwithtreadr.viewholders.AdjustSegmentViewHolder;

import java.util.List;

/**
 * Checkbox list of the adjust segments dialog. Ticking a segment marks it for the time change set
 * with setTime, and the listener recomputes the new total.
 */
public class AdjustSegmentAdapter extends RecyclerView.Adapter<AdjustSegmentViewHolder> {

    private final String TAG = "AdjustSegmentAdapter";
    private Context context;
    private User user;
    /**
     * The caller's list itself, so the listener sees the same RunSegment objects that the ticks
     * change.
     */
    private final List<RunSegment> runSegmentList;
    private TextView newTimeValueTextView;
    private OnAdjustSegmentListener listener;
    /**
     * Seconds to add (positive) or remove (negative) on each ticked segment.
     */
    private double time = 0;

    public interface OnAdjustSegmentListener {
        void onSetNewTime(List<RunSegment> list, TextView newTimeValue_textView, double time);
    }

    public AdjustSegmentAdapter(Context context, User user, List<RunSegment> runSegmentList, TextView newTimeValueTextView, OnAdjustSegmentListener listener) {
        this.context = context;
        this.user = user;
        this.runSegmentList = runSegmentList;
        this.newTimeValueTextView = newTimeValueTextView;
        this.listener = listener;
    }

    @Override
    public AdjustSegmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_adjust_segment, parent, false);
        return new AdjustSegmentViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final AdjustSegmentViewHolder holder, int pos) {
        try {
            final RunSegment runSegment = runSegmentList.get(pos);
            // The holder gets this adapter too, along with the user and the segment.
            holder.loadFields(context, this, user, runSegment);
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The segment is updated before the listener reads the list, so the new total
                    // already includes this tick.
                    runSegment.setChecked(holder.checkBox.isChecked());
                    listener.onSetNewTime(runSegmentList, newTimeValueTextView, time);
                }
            });
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return runSegmentList.size();
    }

    /**
     * Only stores the value; nothing is recomputed until the next checkbox click passes it to the
     * listener.
     */
    public void setTime(double time) {
        this.time = time;
    }
}
