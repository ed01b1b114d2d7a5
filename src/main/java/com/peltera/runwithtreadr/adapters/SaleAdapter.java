package com.peltera.runwithtreadr.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.data.PremiumSku;
import com.peltera.runwithtreadr.data.User;
import com.peltera.runwithtreadr.data.Voice;
import com.peltera.runwithtreadr.viewholders.SaleItemViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the skus of a sale in SaleActivity: subscriptions ("month_") and voices ("_sale"), each
 * with a buy button, the voices also with a sample. The list is kept by reference.
 */
public class SaleAdapter extends RecyclerView.Adapter<SaleItemViewHolder> {

    private final String TAG = "SaleAdapter";
    private Context context;
    private List<PremiumSku> premiumSkuList;
    private OnSaleItemListener listener;
    /**
     * Plays the voice samples, one at a time, as it does in the voice lists. It lists nothing here.
     */
    private VoicesAdapter sampleVoicesAdapter;

    /**
     * Told when the user taps the buy button of a row.
     */
    public interface OnSaleItemListener {
        void onPurchase(PremiumSku premiumSku);
    }

    public SaleAdapter(Context context, User user, List<PremiumSku> premiumSkuList, OnSaleItemListener listener) {
        this.context = context;
        this.premiumSkuList = premiumSkuList;
        this.listener = listener;
        sampleVoicesAdapter = new VoicesAdapter(context, user, new ArrayList<Voice>(), null);
    }

    @Override
    public SaleItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sale_item, parent, false);
        return new SaleItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SaleItemViewHolder holder, int position) {
        try {
            holder.loadFields(context, this, premiumSkuList.get(position), listener);
        } catch (IndexOutOfBoundsException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return premiumSkuList.size();
    }

    /**
     * Plays a sample of the voice that a sale sku offers: "<voice sku>_sale" has the samples of
     * "<voice sku>".
     */
    public void playSample(String sku, ImageButton playButton) {
        sampleVoicesAdapter.playSample(sku.replace("_sale", ""), playButton);
    }
}
