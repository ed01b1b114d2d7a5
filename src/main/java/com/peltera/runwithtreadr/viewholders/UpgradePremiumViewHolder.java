/*
 * Binds the premium-upgrade card; tapping it opens PremiumActivity from the activity passed to
 * loadFields.
 */
package com.peltera.runwithtreadr.viewholders;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.activities.PremiumActivity;
import com.peltera.runwithtreadr.data.UpgradePremium;
import com.peltera.runwithtreadr.utils.Utils;

public class UpgradePremiumViewHolder extends RecyclerView.ViewHolder {

    private ConstraintLayout constraintLayout;

    public final View view;

    private final String TAG = "UpgradePremiumViewHolder";

    public UpgradePremiumViewHolder(View itemView) {
        super(itemView);
        this.view = itemView;

        constraintLayout = view.findViewById(R.id.main_cardLayout);

    }

    public void loadFields(Activity activity, UpgradePremium upgradePremium) {

        Utils.setHaptic(constraintLayout);
        constraintLayout.setOnClickListener(v -> {
            Intent premiumIntent = new Intent(activity, PremiumActivity.class);
            // 10012 is the request code, so the launching activity's onActivityResult receives the
            // outcome under that number; the activity used is the one captured at the latest bind.
            activity.startActivityForResult(premiumIntent, 10012);
        });
    }
}
