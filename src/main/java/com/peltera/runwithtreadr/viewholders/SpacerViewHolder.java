/*
 * Renders a blank vertical gap: loadFields gives the layout a fixed height equal to the Spacer's
 * space value.
 */
package com.peltera.runwithtreadr.viewholders;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.data.Spacer;

public class SpacerViewHolder extends RecyclerView.ViewHolder {

    private final String TAG = "SpacerViewHolder";
    public final View view;
    public final ConstraintLayout constraintLayout;

    public SpacerViewHolder(View view) {
        super(view);
        this.view = view;
        constraintLayout = view.findViewById(R.id.main_constraintLayout);
    }


    public void loadFields(Spacer spacer) {
        // LayoutParams sizes are in pixels, so a space of 48 gives a 48-pixel-tall gap. New params
        // replace any left by an earlier bind.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(0, spacer.getSpace());
        constraintLayout.setLayoutParams(layoutParams);
    }
}
