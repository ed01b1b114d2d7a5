/*
 * Binds one PromoCode to a row of the promo-code dialog list, showing its title, description and
 * formatted expiry, and reports a redeem tap to the listener the adapter supplies. Views are found
 * once in the constructor, and loadFields rebinds them each time the row is reused.
 */
package com.peltera.runwithtreadr.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.adapters.PromoCodeAdapter;
import com.peltera.runwithtreadr.data.PromoCode;
import com.peltera.runwithtreadr.utils.Utils;

public class PromoCodeViewHolder extends RecyclerView.ViewHolder {

    private final String TAG = "PromoCodeViewHolder";

    public final View view;
    public TextView title;
    public TextView description;
    public TextView expiry;
    public Button redeemButton;

    public PromoCodeViewHolder(View view) {
        super(view);

        this.view = view;

        this.title = view.findViewById(R.id.codeTitle_textView);
        this.description = view.findViewById(R.id.codeDesc_textView);
        this.expiry = view.findViewById(R.id.expiryValue_textView);
        this.redeemButton = view.findViewById(R.id.redeem_button);

    }

    public void loadFields(Context context, final PromoCode promoCode, final PromoCodeAdapter.OnPromoCodeListener listener) {
        this.title.setText(promoCode.getTitle());
        this.description.setText(promoCode.getDescription());
        // The raw expiry value goes through Utils.getDate for display.
        this.expiry.setText(Utils.getDate(promoCode.getExpiry()));

        Utils.setHaptic(redeemButton);

        // The listener is replaced on each bind and captures this bind's promoCode, so a recycled
        // row redeems the code it is showing now.
        redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRedeem(promoCode);
            }
        });
    }
}
