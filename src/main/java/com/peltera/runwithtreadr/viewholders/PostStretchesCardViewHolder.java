/*
 * Binds the card that lists stretches of type 12 as a horizontal strip. It filters and shuffles
 * the stretches, then builds a fresh MainAdapter over them, keyed by the card type given at
 * construction. The card's title is chosen from that card type. A touch listener saves the strip's
 * scroll state under the same key, and any state saved earlier is restored. An empty message shows
 * when no stretch passes the filter.
 */
package com.peltera.runwithtreadr.viewholders;

import android.os.Parcelable;
import android.util.Log;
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
import com.peltera.runwithtreadr.data.Stretch;
import com.peltera.runwithtreadr.utils.Constants;

import java.util.ArrayList;
import java.util.Collections;

public class PostStretchesCardViewHolder extends RecyclerView.ViewHolder {

    private final String TAG = com.peltera.runwithtreadr.viewholders.PostStretchesCardViewHolder.class.getSimpleName();
    public final View view;
    /**
     * Set once in the constructor. It picks the title, keys the saved scroll state and is passed
     * to the adapter.
     */
    private int cardType = 0;
    public TextView cardTitleTextView, noStretchesTextView;
    public final RecyclerView recyclerView;
    public MainAdapter adapter;
    private RecyclerView.OnItemTouchListener touchListener;

    public PostStretchesCardViewHolder(View view, int cardType) {
        super(view);
        Log.d(TAG, "PostStretchesCardViewHolder: cardType: "+cardType);

        this.view = view;
        this.cardType = cardType;
        cardTitleTextView = view.findViewById(R.id.title_textView);
        noStretchesTextView = view.findViewById(R.id.noStretches_textView);
        recyclerView = view.findViewById(R.id.stretches_recyclerView);
    }

    public void loadFields(final MainActivity activity, ArrayList<Stretch> stretchArrayList, RecyclerView.RecycledViewPool recyclerViewPool, final MainAdapter.OnMainAdapterListener listener, SparseArray<Parcelable> recyclerViewStates) {
        Log.d(TAG, "loadFields: cardType: "+cardType);
        // Any card type other than RUN_CARD_STRETCHES_PRE gets the post-workout title.
        cardTitleTextView.setText(cardType == Constants.RUN_CARD_STRETCHES_PRE ? activity.getString(R.string.pre_workout_stretches) : activity.getString(R.string.post_workout_stretches));

        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new MainAdapter(activity, activity, getStretches(stretchArrayList), listener, recyclerViewStates, cardType);
        adapter.setNoDataView(noStretchesTextView);
        recyclerView.setAdapter(adapter);
        recyclerView.setRecycledViewPool(recyclerViewPool);
        // Drops the listener from an earlier bind, so touches are not reported once for each past
        // bind.
        if (touchListener != null) {
            recyclerView.removeOnItemTouchListener(touchListener);
        }
        touchListener = new RecyclerView.OnItemTouchListener() {

            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // Runs for every intercepted event. Returning false leaves scrolling to the strip
                // itself.
                listener.onSaveRecyclerViewState(layoutManager.onSaveInstanceState(), cardType);
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {}

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
        };
        recyclerView.addOnItemTouchListener(touchListener);

        // The restore comes after setAdapter, so the saved offset is applied to the new items.
        if (recyclerViewStates != null && recyclerViewStates.get(cardType) != null) {
            layoutManager.onRestoreInstanceState(recyclerViewStates.get(cardType));
        }

        // This call builds and shuffles a second list and uses only its size. The size equals the
        // adapter's item count because the filter is the same.
        if (getStretches(stretchArrayList).size() > 0) {
            noStretchesTextView.setVisibility(View.GONE);
        } else {
            noStretchesTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns a new list and leaves the caller's list unchanged. An input with no type-12 stretch
     * yields an empty list.
     */
    private ArrayList<Object> getStretches(ArrayList<Stretch> stretchArrayList) {
        ArrayList<Object> returnList = new ArrayList<>();
        // Filter stretches
        for (Stretch stretch : stretchArrayList) {
            if (stretch.getStretchType() == 12) {
                returnList.add(stretch);
            }
        }
        // The shuffle runs on every bind, so the order changes whenever the card is rebound, while
        // a restored scroll offset is applied to the new order.
        Collections.shuffle(returnList);
        return returnList;
    }
}
