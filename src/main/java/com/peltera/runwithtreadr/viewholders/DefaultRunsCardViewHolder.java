/*
 * Hosts a horizontal nested list of run cards inside one card of the main list. loadFields builds
 * a new MainAdapter from the card's runs on every bind and shares the passed RecycledViewPool. It
 * restores the scroll position saved under Constants.RUN_CARD_DEFAULT. A touch listener reports
 * the layout state back through the adapter listener whenever the list is touched, so the next
 * bind can restore it.
 */
package com.peltera.runwithtreadr.viewholders;

import android.os.Parcelable;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.activities.MainActivity;
import com.peltera.runwithtreadr.adapters.MainAdapter;
import com.peltera.runwithtreadr.data.DefaultRunsCard;
import com.peltera.runwithtreadr.data.Run;
import com.peltera.runwithtreadr.utils.Constants;

import java.util.ArrayList;

public class DefaultRunsCardViewHolder extends RecyclerView.ViewHolder {

    private final String TAG = DefaultRunsCardViewHolder.class.getSimpleName();
    public final View view;

    public DefaultRunsCard defaultRunsCard;
    public final RecyclerView recyclerView;
    public MainAdapter adapter;
    /**
     * Kept so a rebind can remove the previous touch listener before adding a new one.
     */
    private RecyclerView.OnItemTouchListener touchListener;

    public DefaultRunsCardViewHolder(View itemView) {
        super(itemView);

        this.view = itemView;

        recyclerView = view.findViewById(R.id.defaultRuns_recyclerView);
    }

    public void loadFields(final MainActivity activity, DefaultRunsCard defaultRunsCard, RecyclerView.RecycledViewPool viewPool, MainAdapter.OnMainAdapterListener listener, SparseArray<Parcelable> savedRecyclerLayoutState) {

        this.defaultRunsCard = defaultRunsCard;

        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);

        recyclerView.setLayoutManager(layoutManager);
        adapter = new MainAdapter(activity, activity, getMyRuns(), listener, savedRecyclerLayoutState, Constants.RUN_CARD_DEFAULT);
        recyclerView.setAdapter(adapter);
        recyclerView.setRecycledViewPool(viewPool);

        final MainAdapter.OnMainAdapterListener localListener = listener;
        // Without this removal, each bind of a recycled holder would stack another listener on the
        // same list.
        if (touchListener != null) {
            recyclerView.removeOnItemTouchListener(touchListener);
        }
        touchListener = new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
                // Saves the layout state on every intercepted touch event; returning false lets
                // the list scroll and its children receive the touch as usual.
                localListener.onSaveRecyclerViewState(layoutManager.onSaveInstanceState(), Constants.RUN_CARD_DEFAULT);
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {

            }
        };
        recyclerView.addOnItemTouchListener(touchListener);

        // Restores only when a state was saved under this card's key; otherwise the list starts at
        // its beginning.
        if (savedRecyclerLayoutState != null && savedRecyclerLayoutState.get(Constants.RUN_CARD_DEFAULT) != null) {
            layoutManager.onRestoreInstanceState(savedRecyclerLayoutState.get(Constants.RUN_CARD_DEFAULT));
        }

    }

    /**
     * Copies the card's runs into a list of Object, the element type passed to MainAdapter.
     */
    private ArrayList<Object> getMyRuns() {

        ArrayList<Object> myRunObjectsArrayList = new ArrayList<>();
        ArrayList<Run> myRunsArrayList = defaultRunsCard.getRunArrayList();

        for (Run item : myRunsArrayList) {
            myRunObjectsArrayList.add(item);
        }
        return myRunObjectsArrayList;
    }

}
