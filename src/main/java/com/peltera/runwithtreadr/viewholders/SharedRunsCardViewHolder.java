/*
 * Hosts a horizontal nested list of shared runs inside a card of the main list. loadFields builds
 * a new MainAdapter over a copy of the card's runs and shares the caller's RecycledViewPool so
 * inner items can reuse views. It keeps the inner scroll position across rebinding: a touch
 * listener hands the layout manager's saved state to the listener under the RUN_CARD_SHARED key.
 * On the next bind, the stateArray passed in is read under the same key to restore that position.
 */
package com.peltera.runwithtreadr.viewholders;

import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.activities.MainActivity;
import com.peltera.runwithtreadr.adapters.MainAdapter;
import com.peltera.runwithtreadr.data.SharedRunsCard;
import com.peltera.runwithtreadr.utils.Constants;

import java.util.ArrayList;

public class SharedRunsCardViewHolder extends RecyclerView.ViewHolder {

    private final String TAG = "SharedRunsCardViewHolder";
    public final View view;
    /**
     * Must be set before getMyRuns runs, since that method reads it; loadFields assigns it first
     * for that reason.
     */
    public SharedRunsCard sharedRunsCard;
    public final RecyclerView recyclerView;
    /**
     * Remembers the touch listener from the previous bind so it can be removed. Without this, each
     * rebind of a recycled holder would stack another listener and save state once per stacked
     * copy.
     */
    private RecyclerView.OnItemTouchListener boundTouchListener;

    public SharedRunsCardViewHolder(View view) {
        super(view);
        this.view = view;
        recyclerView = view.findViewById(R.id.sharedRuns_recyclerView);
    }

    public void loadFields(final MainActivity activity, SharedRunsCard sharedRunsCard, RecyclerView.RecycledViewPool recycledViewPool, MainAdapter.OnMainAdapterListener listener, SparseArray<Parcelable> stateArray) {
        this.sharedRunsCard = sharedRunsCard;

        // Horizontal layout manager for the nested RecyclerView
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Create adapter
        MainAdapter mainAdapter = new MainAdapter(activity, activity, getMyRuns(), listener, stateArray, Constants.RUN_CARD_SHARED);
        recyclerView.setAdapter(mainAdapter);

        // The pool comes from the caller, so inner views can be reused by every nested list that
        // receives the same pool.
        recyclerView.setRecycledViewPool(recycledViewPool);

        // Save state when scrolling horizontal
        RecyclerView.OnItemTouchListener onItemTouchListener = new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // State is captured on every touch event the inner list sees, including each move
                // during a drag. Returning false leaves the event to the list, so scrolling still
                // works.
                listener.onSaveRecyclerViewState(layoutManager.onSaveInstanceState(), Constants.RUN_CARD_SHARED);
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        };
        if (boundTouchListener != null) {
            recyclerView.removeOnItemTouchListener(boundTouchListener);
        }
        boundTouchListener = onItemTouchListener;
        recyclerView.addOnItemTouchListener(onItemTouchListener);

        // Restore state
        if (stateArray != null) {
            Log.d(TAG, "stateArray not null: ");
            // Restore state from the state array
            if (stateArray.get(Constants.RUN_CARD_SHARED) != null) {
                layoutManager.onRestoreInstanceState(stateArray.get(Constants.RUN_CARD_SHARED));
            }
        } else {
            Log.d(TAG, "stateArray null: ");
        }
    }

    /**
     * Copies the card's runs into a list of Object, the element type passed to MainAdapter here.
     * Only the references are copied, so changes to this list leave the card's own list unchanged.
     */
    private ArrayList<Object> getMyRuns() {
        ArrayList<Object> myRunList = new ArrayList<>();

        myRunList.addAll(sharedRunsCard.getRunArrayList());

        return myRunList;
    }
}
