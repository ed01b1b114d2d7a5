/*
 * Binds each MainPageCardType of the given list to an item_main_page_card_type row and handles the
 * drag callbacks for those rows. loadFields gives each row the activity, its own holder and the
 * start-drag listener, so the row can begin a drag. During the drag onRowMoved shifts one element
 * at a time, and onRowClear ends the drag.
 */
package com.peltera.runwithtreadr.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.activities.SettingsActivity;
import com.peltera.runwithtreadr.data.MainPageCardType;
import com.peltera.runwithtreadr.viewholders.MainPageCardTypeViewHolder;

import java.util.ArrayList;

/**
 * Settings list of the cards shown on the main page, in their order. A drag reorders the list and
 * its release saves the new order through SettingsActivity.updateMainPageCardSelection.
 */
public class MainPageCardTypeAdapter extends RecyclerView.Adapter<MainPageCardTypeViewHolder> implements MainPageCardTypeViewHolder.MainPageCardTypeCallback.ItemTouchHelperContract {

    private final String TAG = "MainPageCardTypeAdapter";
    private Context context;
    private SettingsActivity activity;
    /**
     * The caller's own list, not a copy, so each drag step also reorders the list the activity
     * holds.
     */
    private final ArrayList<MainPageCardType> cardTypeArrayList;
    private MainPageCardTypeViewHolder.MainPageCardTypeCallback.StartDragListener startDragListener;

    public MainPageCardTypeAdapter(Context context, SettingsActivity activity, ArrayList<MainPageCardType> cardTypeArrayList, MainPageCardTypeViewHolder.MainPageCardTypeCallback.StartDragListener startDragListener) {
        this.context = context;
        this.activity = activity;
        this.cardTypeArrayList = cardTypeArrayList;
        this.startDragListener = startDragListener;
    }

    @Override
    public MainPageCardTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        final View v =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_page_card_type, parent, false);
        return new MainPageCardTypeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MainPageCardTypeViewHolder holder, int pos) {
        try {
            // Any exception while filling a row is printed and caught here, and binding goes on
            // for the other rows.
            holder.loadFields(activity, holder, cardTypeArrayList.get(pos), startDragListener);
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
    public void onRowMoved(int from, int to) {
        // remove returns the element, so the element moves in one step: from 0 to 2 in [A, B, C]
        // gives [B, C], then [B, C, A].
        cardTypeArrayList.add(to, cardTypeArrayList.remove(from));
        // Reports only a move, so RecyclerView animates the row instead of rebinding the whole
        // list.
        notifyItemMoved(from, to);
    }

    @Override
    public void onRowSelected(MainPageCardTypeViewHolder viewHolder) {
        viewHolder.view.setAlpha(0.7f);
    }

    @Override
    public void onRowClear(MainPageCardTypeViewHolder viewHolder) {
        viewHolder.view.setAlpha(1f);
        // Runs once, on release, after the alpha reset, so the save sees the final order rather
        // than each step.
        activity.updateMainPageCardSelection();
    }
}
