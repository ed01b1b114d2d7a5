/*
 * Shows a sale card with its title and description, and turns a tap anywhere on the card into an
 * analytics event plus a launch of SaleActivity. The holder must be bound with a MainActivity,
 * because the click reads that activity's user and starts the new screen from it for a result.
 */
package com.peltera.runwithtreadr.viewholders;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.activities.MainActivity;
import com.peltera.runwithtreadr.activities.SaleActivity;
import com.peltera.runwithtreadr.data.Sale;
import com.peltera.runwithtreadr.utils.Utils;
import com.google.firebase.analytics.FirebaseAnalytics;

public class SaleViewHolder extends RecyclerView.ViewHolder {

    private final String TAG = "SaleViewHolder";
    public final View view;

    private ConstraintLayout constraintLayout;
    private TextView titleTextView, descriptionTextView;

    public SaleViewHolder(View view) {
        super(view);
        this.view = view;
        constraintLayout = view.findViewById(R.id.main_cardLayout);
        titleTextView = view.findViewById(R.id.saleTitle_textView);
        descriptionTextView = view.findViewById(R.id.saleDesc_textView);
    }


    public void loadFields(final MainActivity activity, final Sale sale) {
        titleTextView.setText(sale.getTitle());
        descriptionTextView.setText(sale.getDescription());

        Utils.setHaptic(constraintLayout);
        constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event name carries the sale's notification id, so id 5 is logged as
                // "saleClick_5" and clicks are counted per sale.
                FirebaseAnalytics.getInstance(activity).logEvent("saleClick_" + sale.getNotificationId(), new Bundle());

                // Start SaleActivity
                Intent intent = new Intent(activity, SaleActivity.class);
                intent.putExtra("argUser", activity.getUser());

                // The sale is passed without its SKU list
                sale.setPremiumSkuList(null);
                intent.putExtra("argSale", sale);

                // The activity's result handling must compare against 10016 to recognise the
                // return from SaleActivity.
                activity.startActivityForResult(intent, 10016);
            }
        });




    }


}
