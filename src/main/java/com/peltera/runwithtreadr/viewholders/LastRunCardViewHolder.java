/*
 * Binds the last-runs card: a horizontal list of runs nested inside the main list, with a text
 * view shown when there are no runs. Each bind builds a fresh LinearLayoutManager and MainAdapter
 * over the card's run list and shares the outer RecycledViewPool. It keeps the horizontal scroll
 * position across rebinds by saving layout state through the OnMainAdapterListener on every touch.
 * It restores that state from savedRecyclerViewState under the RUN_CARD_LAST key.
 */
package com.peltera.runwithtreadr.viewholders;

import android.os.Parcelable;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.activities.MainActivity;
import com.peltera.runwithtreadr.adapters.MainAdapter;
import com.peltera.runwithtreadr.data.LastRunCard;
import com.peltera.runwithtreadr.utils.Constants;

public class LastRunCardViewHolder extends RecyclerView.ViewHolder {

    /**
     * Initialize views needed from layout file
     */
    public final View view;
    private final String TAG = "LastRunCardViewHolder";

    public final RecyclerView recyclerView;
    public TextView noRunsTextView;
    public LastRunCard lastRunCard;
    public MainAdapter adapter;
    private RecyclerView.OnItemTouchListener touchListener;

    /**
     * constructor requires a View with supplied layout ID
     * @param view
     */
    public LastRunCardViewHolder(View view) {
        super(view);
        this.view = view;

        noRunsTextView = view.findViewById(R.id.noRuns_textView);
        recyclerView = view.findViewById(R.id.lastRun_recyclerView);
    }

    /**
     * loadFields finds and sets all needed views
     * @param mainActivity
     * @param lastRunCard
     * @param sharedRecycledViewPool
     * @param mainAdapterListener
     * @param savedRecyclerViewState
     */
    public void loadFields(MainActivity mainActivity, LastRunCard lastRunCard, RecyclerView.RecycledViewPool sharedRecycledViewPool, MainAdapter.OnMainAdapterListener mainAdapterListener, SparseArray<Parcelable> savedRecyclerViewState) {
        this.lastRunCard = lastRunCard;

        //Setting up RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(mainActivity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        //Setup Recycler View Adapter
        MainAdapter adapter = new MainAdapter(mainActivity, mainActivity, lastRunCard.getLastRunArrayList(), mainAdapterListener, savedRecyclerViewState, Constants.RUN_CARD_LAST);
        adapter.setNoDataView(noRunsTextView);
        recyclerView.setAdapter(adapter);
        //Use the shared recycled view pool
        recyclerView.setRecycledViewPool(sharedRecycledViewPool);

        // The holder is reused across binds, so the previous bind's listener is removed first.
        // Without this, listeners would pile up and each touch would save state several times,
        // some through an older layout manager.
        if (touchListener != null) {
            recyclerView.removeOnItemTouchListener(touchListener);
        }
        touchListener = new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                //Save recycler view state
                mainAdapterListener.onSaveRecyclerViewState(layoutManager.onSaveInstanceState(), Constants.RUN_CARD_LAST);
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                //Not used
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                //Not used
            }
        };
        recyclerView.addOnItemTouchListener(touchListener);

        //Restore last scroll position
        if(savedRecyclerViewState != null && savedRecyclerViewState.get(Constants.RUN_CARD_LAST) != null) {
            layoutManager.onRestoreInstanceState(savedRecyclerViewState.get(Constants.RUN_CARD_LAST));
        }

        //Hide the "no runs" View when there are runs
        if (lastRunCard.getLastRunArrayList().size() > 0) {
            noRunsTextView.setVisibility(View.GONE);
        } else {
            noRunsTextView.setVisibility(View.VISIBLE);
        }
    }
}
