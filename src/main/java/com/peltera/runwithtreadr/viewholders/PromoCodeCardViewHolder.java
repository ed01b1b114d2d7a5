/*
 * Binds a promo-code card whose redeem text opens a full-screen dialog listing the card's codes.
 * Each row's redeem action closes the dialog, passes the chosen code to
 * MainActivity.updatePromoCode, and opens the Play Store redeem URL with that code appended.
 * loadFields must run before a tap, because the dialog reads the activity and promoCodeCard fields
 * set there.
 */
package com.peltera.runwithtreadr.viewholders;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.activities.MainActivity;
import com.peltera.runwithtreadr.adapters.PromoCodeAdapter;
import com.peltera.runwithtreadr.data.PromoCode;
import com.peltera.runwithtreadr.data.PromoCodeCard;
import com.peltera.runwithtreadr.utils.Utils;

public class PromoCodeCardViewHolder extends RecyclerView.ViewHolder {

    private final String TAG = "PromoCodeCardViewHolder";

    public final View view;
    public MainActivity activity;
    public PromoCodeCard promoCodeCard;

    public final TextView redeemTextView;

    public PromoCodeCardViewHolder(View view) {
        super(view);

        this.view = view;

        // The redeem view is looked up once here, while its click listener is replaced on every
        // bind.
        this.redeemTextView = view.findViewById(R.id.redeem_textView);
    }

    public void loadFields(MainActivity activity, PromoCodeCard promoCodeCard) {
        this.promoCodeCard = promoCodeCard;
        this.activity = activity;

        Utils.setHaptic(this.redeemTextView);

        this.redeemTextView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        displayPromoCodeDialog();
                    }
                });

    }

    private void displayPromoCodeDialog() {
        Log.d(TAG, "displayPromoCodeDialog: ");

        // A new dialog is built on each tap, and no reference is kept after it closes.
        final Dialog promoCodeDialog = new Dialog(activity, R.style.AlertDialogFullScreen);
        // A transparent window background lets the layout's own background and edges show instead
        // of the default dialog frame.
        promoCodeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        promoCodeDialog.setCancelable(true);
        promoCodeDialog.setContentView(R.layout.dialog_promo_codes);

        RecyclerView recyclerView = promoCodeDialog.findViewById(R.id.codes_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));


        recyclerView.setAdapter(new PromoCodeAdapter(activity,
                promoCodeCard.getPromoCodeArrayList(),
                new PromoCodeAdapter.OnPromoCodeListener() {
                    @Override
                    public void onRedeem(PromoCode promoCode) {
                        // The dialog is dismissed before the activity is updated and the browser
                        // or store intent starts, so it does not remain open underneath.
                        promoCodeDialog.dismiss();
                        activity.updatePromoCode(promoCode);
                        // ACTION_VIEW with an https URI leaves the choice of handling app to the
                        // system.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/redeem?code="+promoCode.getCode()));
                        activity.startActivity(intent);
                    }
                }));

        // Cancel only dismisses the dialog. Because the dialog is cancelable, the back button also
        // closes it without redeeming.
        Button cancelButton = promoCodeDialog.findViewById(R.id.cancel_button);

        Utils.setHaptic(cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                promoCodeDialog.dismiss();
            }
        });


        promoCodeDialog.show();
    }
}
