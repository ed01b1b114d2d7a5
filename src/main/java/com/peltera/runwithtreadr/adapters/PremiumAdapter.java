/*
 * Binds each PremiumSku to an item_premium row through PremiumViewHolder.loadFields. That call
 * gets the context and the listener, so the row's buy button can report its sku. The list is read
 * live by position and size, so the caller must notify the adapter after changing it.
 */
package com.peltera.runwithtreadr.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.data.PremiumSku;
import com.peltera.runwithtreadr.viewholders.PremiumViewHolder;

import java.util.List;

/**
 * Lists the premium subscriptions of PremiumActivity. The list is kept by reference.
 */
public class PremiumAdapter extends RecyclerView.Adapter<PremiumViewHolder> {

    private final String TAG = "PremiumAdapter";
    private Context context;
    /**
     * Kept by reference, so getItemCount always reflects the caller's current list.
     */
    private List<PremiumSku> premiumSkuList;
    private OnPremiumListener listener;

    /**
     * Told when the user taps the buy button of a row.
     */
    public interface OnPremiumListener {
        void onPurchase(PremiumSku premiumSku);
    }

    public PremiumAdapter(Context context, List<PremiumSku> premiumSkuList, OnPremiumListener listener) {
        this.context = context;
        this.premiumSkuList = premiumSkuList;
        this.listener = listener;
    }

    @Override
    public PremiumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_premium, parent, false);
        return new PremiumViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PremiumViewHolder holder, int position) {
        try {
            // A missing position or a null list or field is printed, and the row is left unfilled.
            holder.loadFields(context, premiumSkuList.get(position), listener);
        } catch (IndexOutOfBoundsException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return premiumSkuList.size();
    }
}
