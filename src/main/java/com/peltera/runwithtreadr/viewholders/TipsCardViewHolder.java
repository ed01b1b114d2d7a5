/*
 * Binds a card that holds a horizontal, shuffled list of tips and keeps its scroll position across
 * rebinds. Each loadFields call sets a new MainAdapter over the card's tips and attaches the
 * shared view pool. It then swaps in a touch listener that reports the layout manager's state to
 * the listener under RUN_CARD_TIPS. Last, it restores any state already saved under that key.
 */
package com.peltera.runwithtreadr.viewholders;

import android.os.Parcelable;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.activities.MainActivity;
import com.peltera.runwithtreadr.adapters.MainAdapter;
import com.peltera.runwithtreadr.data.Tip;
import com.peltera.runwithtreadr.data.TipsCard;
import com.peltera.runwithtreadr.utils.Constants;

import java.util.ArrayList;
import java.util.Collections;

public class TipsCardViewHolder extends RecyclerView.ViewHolder {

    public final View view;
    public TipsCard tipsCard;
    public final RecyclerView recyclerView;

    public MainAdapter adapter;

    private RecyclerView.OnItemTouchListener touchListener;

    private final String TAG = "TipsCardViewHolder";

    public TipsCardViewHolder(View itemView) {
        super(itemView);
        this.view = itemView;
        recyclerView = view.findViewById(R.id.tips_recyclerView);
    }

    public void loadFields(MainActivity activity, TipsCard card, RecyclerView.RecycledViewPool viewPool, MainAdapter.OnMainAdapterListener listener, SparseArray<Parcelable> recyclerViewState) {
        this.tipsCard = card;

        //Horizontal RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // A new adapter is built on every bind; getTips reads tipsCard, so the assignment at the
        // top of this method must come first.
        adapter = new MainAdapter(activity, activity, getTips(), listener, recyclerViewState, Constants.RUN_CARD_TIPS);
        recyclerView.setAdapter(adapter);
        recyclerView.setRecycledViewPool(viewPool);

        // The listener from the previous bind is removed before the new one is added.
        if (touchListener != null) {
            recyclerView.removeOnItemTouchListener(touchListener);
        }
        // Saves the layout state on every intercepted touch event, so the state handed back is
        // from the latest touch; returning false lets the inner items keep receiving the touches.
        touchListener = new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                listener.onSaveRecyclerViewState(layoutManager.onSaveInstanceState(), Constants.RUN_CARD_TIPS);
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) { }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) { }
        };
        recyclerView.addOnItemTouchListener(touchListener);

        // Restoring after the adapter is set lets the saved position apply to the new items; with
        // no saved entry the list starts at its first item.
        if(recyclerViewState != null && recyclerViewState.get(Constants.RUN_CARD_TIPS) != null){
            layoutManager.onRestoreInstanceState(recyclerViewState.get(Constants.RUN_CARD_TIPS));
        }
    }

    /**
     * Copies the tips into an Object list to match the adapter's item type, then shuffles it, so
     * the tip order can differ on every bind.
     */
    private ArrayList<Object> getTips(){
        ArrayList<Object> objectArrayList = new ArrayList<>();
        for(Tip item : tipsCard.getTipArrayList()){
            objectArrayList.add(item);
        }
        Collections.shuffle(objectArrayList);
        return objectArrayList;
    }
}
