/*
 * Binds one purchasable premium SKU row. The constructor looks up the title, description, price,
 * sample-play and buy views once, and loadFields fills them from a PremiumSku and wires the two
 * buttons. The play button hands the SKU id and the button itself to the SaleAdapter's playSample.
 * The buy button reports the whole PremiumSku through the OnSaleItemListener, so purchase handling
 * stays outside the holder.
 */
package com.peltera.runwithtreadr.viewholders;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.adapters.SaleAdapter;
import com.peltera.runwithtreadr.data.PremiumSku;
import com.peltera.runwithtreadr.utils.Utils;

public class SaleItemViewHolder extends RecyclerView.ViewHolder {

    private final String TAG = "SaleItemViewHolder";
    public final View view;

    public TextView title, description, price;
    public ImageButton playButton;
    public Button buyButton;

    public SaleItemViewHolder(View view) {
        super(view);
        this.view = view;
        title = view.findViewById(R.id.premiumTitle_textView);
        description = view.findViewById(R.id.premiumDesc_textView);
        price = view.findViewById(R.id.premiumPrice_textView);
        playButton = view.findViewById(R.id.play_button);
        buyButton = view.findViewById(R.id.buy_button);
    }

    public void loadFields(final Context context, final SaleAdapter saleAdapter, final PremiumSku premiumSku, final SaleAdapter.OnSaleItemListener listener) {
        Log.d(TAG, "loadFields: premiumSku: " + premiumSku.getTitle());

        title.setText(premiumSku.getTitle());
        description.setText(premiumSku.getDescription());

        price.setText(premiumSku.getPrice());

        // Any SKU id containing "month_" gets no sample button; "month_basic" hides it, while any
        // other id shows it. Both branches set visibility explicitly because a recycled holder may
        // still carry the state of its previous item.
        if (premiumSku.getSku().contains("month_")) {
            playButton.setVisibility(View.GONE);
        } else {
            playButton.setVisibility(View.VISIBLE);
        }

        Utils.setHaptic(playButton);
        // Listeners are replaced on every bind, so each click uses the PremiumSku of the current
        // binding rather than one bound earlier.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this holder's own button, so playSample receives the view that was tapped
                // along with the SKU id.
                saleAdapter.playSample(premiumSku.getSku(), SaleItemViewHolder.this.playButton);
            }
        });

        Utils.setHaptic(buyButton);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPurchase(premiumSku);
            }
        });
    }


}
