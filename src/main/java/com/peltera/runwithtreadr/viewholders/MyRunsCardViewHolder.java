/*
 * Shows the user's runs as a horizontal, scrollable strip inside a card of the main list. Each
 * bind builds a new MainAdapter over the card's runs, attaches the view pool it is given, and
 * hands the empty-state text to the adapter. A touch listener passes the strip's scroll state to
 * the listener on every touch it sees, keyed by RUN_CARD_MY_RUN. The bind then restores any state
 * stored under that key, so the strip keeps its position when the card is rebound.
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
import com.peltera.runwithtreadr.data.MyRunsCard;
import com.peltera.runwithtreadr.data.Run;
import com.peltera.runwithtreadr.utils.Constants;

import java.util.ArrayList;

public class MyRunsCardViewHolder extends RecyclerView.ViewHolder {

    private final String TAG = MyRunsCardViewHolder.class.getSimpleName();

    public final View view;

    public MyRunsCard myRunsCard;

    public final RecyclerView recyclerView;
    public MainAdapter adapter;
    public TextView noRunsTextView;
    /**
     * Kept so a rebind can detach the listener it added before, instead of stacking another one on
     * the same RecyclerView.
     */
    private RecyclerView.OnItemTouchListener touchListener;

    public MyRunsCardViewHolder(View view) {
        super(view);
        this.view = view;
        this.noRunsTextView = view.findViewById(R.id.noRuns_textView);
        this.recyclerView = view.findViewById(R.id.myRuns_recyclerView);
    }

    public void loadFields(final MainActivity activity, MyRunsCard myRunsCard, RecyclerView.RecycledViewPool recyclerViewPool, final MainAdapter.OnMainAdapterListener listener, SparseArray<Parcelable> recyclerViewStates) {
        this.myRunsCard = myRunsCard;

        // A new layout manager is created for each bind. The touch listener captures this
        // instance, so every state save reads the current one.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new MainAdapter(activity, activity, getMyRuns(), listener, recyclerViewStates, Constants.RUN_CARD_MY_RUN);
        adapter.setNoDataView(noRunsTextView);
        recyclerView.setAdapter(adapter);
        // A pool passed in from outside lets this strip reuse item views with any other
        // RecyclerView that was given the same pool.
        recyclerView.setRecycledViewPool(recyclerViewPool);
        if (touchListener != null) {
            recyclerView.removeOnItemTouchListener(touchListener);
        }
        touchListener = new RecyclerView.OnItemTouchListener() {

            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // Saves on every intercepted event, including the first finger-down, so a scroll
                // position is stored before any rebind. Returning false lets the strip do its own
                // scrolling.
                listener.onSaveRecyclerViewState(layoutManager.onSaveInstanceState(), Constants.RUN_CARD_MY_RUN);
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {}

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
        };
        recyclerView.addOnItemTouchListener(touchListener);

        // The restore follows setAdapter, so the saved position is applied to the new items.
        if (recyclerViewStates != null && recyclerViewStates.get(Constants.RUN_CARD_MY_RUN) != null) {
            layoutManager.onRestoreInstanceState(recyclerViewStates.get(Constants.RUN_CARD_MY_RUN));
        }
    }

    /**
     * Relies on myRunsCard being assigned first, which loadFields does before it builds the
     * adapter.
     */
    private ArrayList<Object> getMyRuns() {
        ArrayList<Object> returnList = new ArrayList<>();
        for (Run run : this.myRunsCard.getMyRunsArrayList()) {
            returnList.add(run);
        }
        // Only hides the empty text. The empty case is left to the view handed to the adapter
        // through setNoDataView.
        if (returnList.size() > 0) {
            noRunsTextView.setVisibility(View.GONE);
        }
        return returnList;
    }
}
