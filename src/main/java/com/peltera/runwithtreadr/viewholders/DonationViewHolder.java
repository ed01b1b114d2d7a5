/*
 * Binds a donation row: it shows the donation's price and passes that donation to the adapter's
 * listener when the donate button is tapped.
 */
package com.peltera.runwithtreadr.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.adapters.DonationsAdapter;
import com.peltera.runwithtreadr.data.Donation;
import com.peltera.runwithtreadr.utils.Utils;

public class DonationViewHolder extends RecyclerView.ViewHolder {
    private final String TAG = "DonationViewHolder";
    public final View view;
    public Donation donation;
    public TextView title, price;
    public Button donateButton;

    /**
     * Views are looked up once here, since each bind only updates their content.
     */
    public DonationViewHolder(View itemView) {
        super(itemView);
        view = itemView;
        title = view.findViewById(R.id.donateTitle_textView);
        price = view.findViewById(R.id.donatePrice_textView);
        donateButton = view.findViewById(R.id.donate_button);
    }

    public void loadFields(Context context, Donation donation, DonationsAdapter.OnDonationListener listener) {
        price.setText(donation.getPrice());
        Utils.setHaptic(donateButton);
        // The listener is replaced on every bind and captures the donation given to this call, so
        // a recycled holder reports its current item.
        donateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDonate(donation);
            }
        });
    }

}
