/*
 * Binds the card that lists stretches of type 11 as a horizontal strip. A fresh MainAdapter is
 * built over the filtered, shuffled list, keyed by the card type passed to the constructor. That
 * same key chooses the title, tags the scroll state the touch listener saves, and looks up the
 * state to restore. The empty message is shown or hidden from the filtered count.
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

public class PreStretchesCardViewHolder extends RecyclerView.ViewHolder {

    private final String TAG = PreStretchesCardViewHolder.class.getSimpleName();
    public final View view;
    /**
     * Fixed at construction. It is the key for the title choice, the adapter and the saved scroll
     * state.
     */
    private int cardType = 0;
    public TextView cardTitleTextView, noStretchesTextView;
    public final RecyclerView recyclerView;
    public MainAdapter adapter;
    private RecyclerView.OnItemTouchListener touchListener;

    public PreStretchesCardViewHolder(View view, int cardType) {
        super(view);
        Log.d(TAG, "PreStretchesCardViewHolder: cardType: "+cardType);
        this.view = view;
        this.cardType = cardType;
        cardTitleTextView = view.findViewById(R.id.title_textView);
        noStretchesTextView = view.findViewById(R.id.noStretches_textView);

        recyclerView = view.findViewById(R.id.stretches_recyclerView);
    }

    public void loadFields(final MainActivity activity, ArrayList<Stretch> stretchArrayList, RecyclerView.RecycledViewPool recyclerViewPool, final MainAdapter.OnMainAdapterListener listener, SparseArray<Parcelable> recyclerViewStates) {
        Log.d(TAG, "loadFields: cardType: "+cardType);
        // The pre-workout title appears only when cardType equals RUN_CARD_STRETCHES_PRE. Any
        // other value shows the post-workout title.
        cardTitleTextView.setText(cardType == Constants.RUN_CARD_STRETCHES_PRE ? activity.getString(R.string.pre_workout_stretches) : activity.getString(R.string.post_workout_stretches));

        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new MainAdapter(activity, activity, getStretches(stretchArrayList), listener, recyclerViewStates, cardType);
        adapter.setNoDataView(noStretchesTextView);
        recyclerView.setAdapter(adapter);
        recyclerView.setRecycledViewPool(recyclerViewPool);
        // Removes the previous bind's listener before adding a new one, so one RecyclerView never
        // carries several.
        if (touchListener != null) {
            recyclerView.removeOnItemTouchListener(touchListener);
        }
        touchListener = new RecyclerView.OnItemTouchListener() {

            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // Called on each touch the strip sees, before it scrolls. Returning false keeps
                // the gesture with the strip.
                listener.onSaveRecyclerViewState(layoutManager.onSaveInstanceState(), cardType);
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {}

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
        };
        recyclerView.addOnItemTouchListener(touchListener);

        // The restore runs after the adapter is attached, so the stored offset applies to this
        // bind's items.
        if (recyclerViewStates != null && recyclerViewStates.get(cardType) != null) {
            layoutManager.onRestoreInstanceState(recyclerViewStates.get(cardType));
        }

        // A second filtered, shuffled list is built here only to count its items, and the count
        // matches the adapter's list.
        if (getStretches(stretchArrayList).size() > 0) {
            noStretchesTextView.setVisibility(View.GONE);
        } else {
            noStretchesTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies only type-11 stretches into a new list and leaves the input unchanged. An empty input
     * gives an empty result.
     */
    private ArrayList<Object> getStretches(ArrayList<Stretch> stretchArrayList) {
        ArrayList<Object> returnList = new ArrayList<>();
        // Filter stretches
        for (Stretch stretch : stretchArrayList) {
            if (stretch.getStretchType() == 11) {
                returnList.add(stretch);
            }
        }
        // Shuffled on each bind, so every rebind shows the stretches in a new order.
        Collections.shuffle(returnList);
        return returnList;
    }
}
