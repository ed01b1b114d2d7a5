/*
 * Fills a favorite-runs card with a horizontal nested list driven by a MainAdapter, sharing the
 * parent's recycled view pool. The nested list's scroll state is saved to the listener whenever it
 * intercepts a touch and restored on bind from the saved states under Constants.RUN_CARD_FAV_RUN,
 * so the position carries over when the card is bound again. A no-runs message is shown in place
 * of an empty list.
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
import com.peltera.runwithtreadr.data.FavRunsCard;
import com.peltera.runwithtreadr.utils.Constants;

public class FavRunsCardViewHolder extends RecyclerView.ViewHolder {
    private final String TAG = "FavRunsCardViewHolder";
    public TextView noRunsTextView;
    public final View view;
    public final RecyclerView recyclerView;
    public FavRunsCard favRunsCard;
    public MainAdapter adapter;
    /**
     * Kept so the next bind can remove the listener added by the previous one; without that, a
     * recycled holder would stack listeners.
     */
    private RecyclerView.OnItemTouchListener touchListener;

    public FavRunsCardViewHolder(View itemView) {
        super(itemView);
        view = itemView;
        noRunsTextView = view.findViewById(R.id.noRuns_textView);
        recyclerView = view.findViewById(R.id.favRuns_recyclerView);
    }

    public void loadFields(final MainActivity mainActivity, FavRunsCard favRunsCard, final RecyclerView.RecycledViewPool recycledViewPool, final MainAdapter.OnMainAdapterListener listener, SparseArray<Parcelable> savedRecyclerViewState) {
        this.favRunsCard = favRunsCard;
        // A new layout manager per bind; the touch listener below captures this one, so it saves
        // the state of the list currently shown.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mainActivity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // 8 is the key of this card's list in the saved recycler view states
        MainAdapter mainAdapter = new MainAdapter(mainActivity, mainActivity, favRunsCard.getFavRunsArrayList(), listener, savedRecyclerViewState, Constants.RUN_CARD_FAV_RUN);
        mainAdapter.setNoDataView(noRunsTextView);
        recyclerView.setAdapter(mainAdapter);
        recyclerView.setRecycledViewPool(recycledViewPool);

        if (touchListener != null) {
            recyclerView.removeOnItemTouchListener(touchListener);
        }
        touchListener = new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // Saves on every intercepted event and returns false, so touches and scrolls still
                // reach the list and its items.
                listener.onSaveRecyclerViewState(layoutManager.onSaveInstanceState(), Constants.RUN_CARD_FAV_RUN);
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        };
        recyclerView.addOnItemTouchListener(touchListener);

        // Restores only when a state was saved under this card's key; otherwise the new layout
        // manager starts at the first item.
        if (savedRecyclerViewState != null) {
            if (savedRecyclerViewState.get(Constants.RUN_CARD_FAV_RUN) != null) {
                layoutManager.onRestoreInstanceState(savedRecyclerViewState.get(Constants.RUN_CARD_FAV_RUN));
            }
        }

        if (favRunsCard.getFavRunsArrayList().size() > 0) {
            noRunsTextView.setVisibility(View.GONE);
        } else {
            noRunsTextView.setVisibility(View.VISIBLE);
        }

    }

}
