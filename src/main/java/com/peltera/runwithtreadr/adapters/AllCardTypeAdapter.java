/*
 * Binds each AllCardType through AllCardTypeViewHolder, giving it the SettingsActivity and the
 * drag listener. It also implements the drag contract: onRowMoved reorders the backing list
 * itself, and onRowSelected and onRowClear dim the dragged row and restore it. The list is held by
 * reference, so whoever passed it in sees the new order without any copy back.
 */
package com.peltera.runwithtreadr.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.activities.SettingsActivity;
import com.peltera.runwithtreadr.data.AllCardType;
import com.peltera.runwithtreadr.viewholders.AllCardTypeViewHolder;

import java.util.ArrayList;

/**
 * Cards offered by the "add card" dialog of Settings. The dialog's add button reads the ticked
 * cards from the list, in the order the user dragged them to.
 */
public class AllCardTypeAdapter extends RecyclerView.Adapter<AllCardTypeViewHolder> implements AllCardTypeViewHolder.AllCardTypeCallback.ItemTouchHelperContract {

    private final String TAG = "AllCardTypeAdapter";
    private Context context;
    private SettingsActivity activity;
    private final ArrayList<AllCardType> cardTypeArrayList;
    private AllCardTypeViewHolder.AllCardTypeCallback.StartDragListener dragListener;

    public AllCardTypeAdapter(Context context, SettingsActivity activity, ArrayList<AllCardType> cardTypeArrayList, AllCardTypeViewHolder.AllCardTypeCallback.StartDragListener dragListener) {
        this.context = context;
        this.activity = activity;
        this.cardTypeArrayList = cardTypeArrayList;
        this.dragListener = dragListener;
    }

    @Override
    public AllCardTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_card_type, parent, false);
        return new AllCardTypeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AllCardTypeViewHolder holder, int pos) {
        try {
            // The holder gets itself and the drag listener, so it can report when a drag should
            // start.
            holder.loadFields(activity, holder, cardTypeArrayList.get(pos), dragListener);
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
        return cardTypeArrayList.size();
    }

    @Override
    public void onRowMoved(int source, int target) {
        // The card is removed, then inserted at the target. For example, [A,B,C] moved from 1 to 2
        // becomes [A,C] and then [A,C,B]. The list changes before notifyItemMoved so that the
        // adapter and RecyclerView agree.
        cardTypeArrayList.add(target, cardTypeArrayList.remove(source));
        notifyItemMoved(source, target);
    }

    @Override
    public void onRowSelected(AllCardTypeViewHolder viewHolder) {
        // The dragged row is shown at 70% opacity until onRowClear sets it back to 1.
        viewHolder.view.setAlpha(0.7f);
    }

    @Override
    public void onRowClear(AllCardTypeViewHolder viewHolder) {
        viewHolder.view.setAlpha(1f);
    }
}
