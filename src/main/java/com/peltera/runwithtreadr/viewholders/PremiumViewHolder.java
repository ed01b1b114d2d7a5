/*
 * Binds one purchasable premium item: its title, description and price go into text views. The buy
 * button, with haptic feedback, passes that item to the listener's onPurchase.
 */
package com.peltera.runwithtreadr.viewholders;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.adapters.PremiumAdapter;
import com.peltera.runwithtreadr.data.PremiumSku;
import com.peltera.runwithtreadr.utils.Utils;

public class PremiumViewHolder extends RecyclerView.ViewHolder {

    private final String TAG = PremiumViewHolder.class.getSimpleName();
    public final View view;

    public TextView title, description, price;
    public Button buyButton;

    public PremiumViewHolder(View itemView) {
        super(itemView);

        this.view = itemView;

        this.title = view.findViewById(R.id.premiumTitle_textView);
        this.description = view.findViewById(R.id.premiumDesc_textView);
        this.price = view.findViewById(R.id.premiumPrice_textView);
        this.buyButton = view.findViewById(R.id.buy_button);
    }

    /**
     * Rebinding replaces the click listener, so the button always sends the sku from the latest
     * bind.
     */
    public void loadFields(Context context, final PremiumSku premiumSku, final PremiumAdapter.OnPremiumListener listener) {
        Log.d(TAG, "loadFields: premiumSku: "+premiumSku.getTitle());

        title.setText(premiumSku.getTitle());
        description.setText(premiumSku.getDescription());
        price.setText(premiumSku.getPrice());

        Utils.setHaptic(this.buyButton);

        this.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The holder starts no purchase itself. It only reports which sku was tapped.
                listener.onPurchase(premiumSku);
            }
        });
    }
}
