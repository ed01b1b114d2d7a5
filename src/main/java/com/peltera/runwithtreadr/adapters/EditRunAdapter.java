/*
 * Binds each RunSegment through EditRunViewHolder with the listener and the isFragmentActive flag.
 * A row click opens addSegmentDialog with the row's current position. removeItem and restoreItem
 * change the list, notify RecyclerView and then call resetRunInformation. onRowMoved only reorders
 * and notifies; its resetRunInformation call waits until onRowClear. getData hands back the same
 * list object the fragment passed in.
 */
package com.peltera.runwithtreadr.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.data.RunSegment;
import com.peltera.runwithtreadr.data.User;
import com.peltera.runwithtreadr.viewholders.EditRunViewHolder;

import java.util.List;

/**
 * Segment list of EditRunFragment and RunFragment. A tap on a row opens the fragment's segment
 * dialog for that row, the drag handle reorders and a swipe removes (EditRunCallback). Every change
 * made here is reported back through resetRunInformation.
 */
public class EditRunAdapter extends RecyclerView.Adapter<EditRunViewHolder> implements EditRunViewHolder.EditRunCallback.ItemTouchHelperContract {

    private final String TAG = "EditRunAdapter";
    private Context context;
    private User user;
    /**
     * Kept by reference: the fragment changes the same list and then calls the matching notify.
     */
    private final List<RunSegment> runSegmentList;
    private EditRunViewHolder.EditRunCallback.EditRunListener listener;
    /**
     * Passed to each holder when it is bound. setFragmentActive only changes it for rows bound
     * afterwards, because it issues no notify.
     */
    private boolean isFragmentActive;

    public EditRunAdapter(Context context, User user, List<RunSegment> runSegmentList, EditRunViewHolder.EditRunCallback.EditRunListener listener, boolean isFragmentActive) {
        this.context = context;
        this.user = user;
        this.runSegmentList = runSegmentList;
        this.listener = listener;
        this.isFragmentActive = isFragmentActive;
    }

    @Override
    public EditRunViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_run, parent, false);
        return new EditRunViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final EditRunViewHolder holder, int pos) {
        try {
            // The holder gets itself and the listener for its own drag and swipe handling.
            holder.loadFields(context, user, holder, runSegmentList.get(pos), listener, isFragmentActive);
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it stays right after moves.
                    int position = holder.getAdapterPosition();
                    // NO_POSITION means the row is being removed or is not laid out, and such
                    // clicks are dropped.
                    if (position != RecyclerView.NO_POSITION) {
                        listener.addSegmentDialog(runSegmentList.get(position), position);
                    }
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

    public List<RunSegment> getData() {
        return runSegmentList;
    }

    public void removeItem(int position) {
        // Needs 0 <= position < size, or List.remove throws. The list is changed before
        // notifyItemRemoved so that the counts agree.
        runSegmentList.remove(position);
        notifyItemRemoved(position);
        listener.resetRunInformation();
    }

    public void restoreItem(RunSegment runSegment, int position) {
        // The position may equal the size, which appends; for example, after index 2 of three rows
        // is removed, restoring it at 2 puts it back at the end.
        runSegmentList.add(position, runSegment);
        notifyItemInserted(position);
        listener.resetRunInformation();
    }

    public void setFragmentActive(boolean isFragmentActive) {
        this.isFragmentActive = isFragmentActive;
    }

    @Override
    public void onRowMoved(int fromPosition, int toPosition) {
        // For example, [A,B,C] moved from 0 to 1 becomes [B,C] and then [B,A,C]; the list is
        // updated before notifyItemMoved.
        runSegmentList.add(toPosition, runSegmentList.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onRowSelected(EditRunViewHolder editRunViewHolder) {
        editRunViewHolder.view.setAlpha(0.7f);
    }

    @Override
    public void onRowClear(EditRunViewHolder editRunViewHolder) {
        editRunViewHolder.view.setAlpha(1f);
        // resetRunInformation is called here rather than in onRowMoved, so the run is recomputed
        // when the row is released and not at every step of the move.
        listener.resetRunInformation();
    }
}
