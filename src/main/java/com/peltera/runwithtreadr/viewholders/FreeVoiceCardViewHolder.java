/*
 * Shows a card offering the user free voices and, when tapped, opens a full-screen dialog where
 * they pick them. loadFields styles the card for one of two offers, type 1 for a single premium
 * voice and any other type for referral voices, and keeps the FreeVoice and voice list for the
 * dialog. displayFreeVoiceDialog clears the purchased flag on every voice and hands the list to a
 * FreeVoicesAdapter, whose rows change those flags. On save, it passes the adapter's selection to
 * MainActivity. loadFields must run before the card is tapped, because the dialog reads the fields
 * it sets.
 */
package com.peltera.runwithtreadr.viewholders;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.activities.MainActivity;
import com.peltera.runwithtreadr.adapters.FreeVoicesAdapter;
import com.peltera.runwithtreadr.data.FreeVoice;
import com.peltera.runwithtreadr.data.Voice;
import com.peltera.runwithtreadr.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holder for the card itself; the selectable rows inside its dialog are bound by a separate row
 * holder through FreeVoicesAdapter.
 */
public class FreeVoiceCardViewHolder extends RecyclerView.ViewHolder {

    /**
     * Initialize views needed from layout file
     */
    public final View view;
    private final String TAG = "FreeVoiceCardViewHolder";

    private ConstraintLayout constraintLayout;
    private TextView title;
    private TextView description;

    private MainActivity mainActivity;
    private FreeVoice freeVoice;
    private ArrayList<Voice> voiceArrayList;

    /**
     * constructor requires a View with supplied layout ID
     * @param view
     */
    public FreeVoiceCardViewHolder(View view) {
        super(view);
        this.view = view;

        constraintLayout = view.findViewById(R.id.main_cardLayout);
        title = view.findViewById(R.id.title_textView);
        description = view.findViewById(R.id.desc_textView);
    }

    /**
     * loadFields finds and sets all needed views
     * @param mainActivity
     * @param freeVoice
     * @param voiceArrayList
     */
    public void loadFields(MainActivity mainActivity, FreeVoice freeVoice, ArrayList<Voice> voiceArrayList) {
        this.mainActivity = mainActivity;
        this.voiceArrayList = voiceArrayList;
        this.freeVoice = freeVoice;;

        // Type 1 gets the secondary background with primary title text and singular wording; every
        // other type gets the colours swapped and the plural referral wording.
        if (freeVoice.getFreeVoiceType() == 1) {
            constraintLayout.setBackgroundColor(mainActivity.getResources().getColor(R.color.colorSecondary));
            title.setTextColor(mainActivity.getResources().getColor(R.color.colorPrimary));
            title.setText(mainActivity.getString(R.string.additional_voice));
            description.setText(mainActivity.getString(R.string.select_free_premium_voice));
        } else {
            constraintLayout.setBackgroundColor(mainActivity.getResources().getColor(R.color.colorPrimary));
            title.setTextColor(mainActivity.getResources().getColor(R.color.colorSecondary));
            title.setText(mainActivity.getString(R.string.additional_voices));
            description.setText(mainActivity.getString(R.string.select_free_referral_voices));
        }

        Utils.setHaptic(constraintLayout);

        // Each bind replaces the click listener, so a tap opens the dialog for the most recently
        // bound FreeVoice and list.
        constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayFreeVoiceDialog();
            }
        });
    }

    /**
     * displayFreeVoiceDialog displays a dialog allowing the user to select free voices,
     * and then save their selection or notify the user if nothing is selected
     */
    private void displayFreeVoiceDialog() {
        int voiceQty, remainingVoices;

        //Set all voices to not purchased
        for (Voice voice : voiceArrayList) {
            // Clearing the flags makes every dialog open with no row checked, since each row sets
            // its checkbox from isPurchased. This mutates the caller's Voice objects, so changes
            // made in a cancelled dialog remain on them until the next open clears them.
            voice.setPurchased(false);
        }

        final Dialog freeVoiceDialog = new Dialog(view.getContext(), R.style.AlertDialogFullScreen);
        freeVoiceDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        freeVoiceDialog.setCancelable(true);
        freeVoiceDialog.setContentView(R.layout.dialog_free_voice_selection);

        //setup trainer title and description
        if (freeVoice.getFreeVoiceType() == 2) {
            TextView trainerVoiceTitle = freeVoiceDialog.findViewById(R.id.trainerVoiceTitle_textView);
            trainerVoiceTitle.setText(mainActivity.getString(R.string.free_additional_voices));

            //Get the number of voices remaining for selection
            voiceQty = freeVoice.getUser().getFreeVoiceQty();
            // Remaining count is the allowance minus the selections already saved, e.g. an
            // allowance of 3 with 1 saved selection gives 2.
            remainingVoices = voiceQty - freeVoice.getUser().getFreeVoiceSelections().size();

            TextView trainerVoiceDesc = freeVoiceDialog.findViewById(R.id.trainerVoiceDesc_textView);
            // More than one remaining uses the referral_thanks_2 ending; anything else, including
            // 0 or a negative count, uses referral_thanks_3. The count sits between the two
            // strings, separated by spaces.
            if (remainingVoices > 1) {
                trainerVoiceDesc.setText(mainActivity.getString(R.string.referral_thanks_1) + " " + remainingVoices + " " + mainActivity.getString(R.string.referral_thanks_2));
            } else {
                trainerVoiceDesc.setText(mainActivity.getString(R.string.referral_thanks_1) + " " + remainingVoices + " " + mainActivity.getString(R.string.referral_thanks_3));
            }
        }

        TextView noVoicesTextView = freeVoiceDialog.findViewById(R.id.noVoices_textView);
        //Hide the "no voices available" View when there are voices
        noVoicesTextView.setVisibility((voiceArrayList.size() > 0) ? View.GONE : View.VISIBLE);

        RecyclerView freeVoiceRecyclerView = freeVoiceDialog.findViewById(R.id.additionalVoices_recyclerView);
        //If we have less than 4 voices, the recycler view should collapse
        if(voiceArrayList.size() < 4) {
            ViewGroup.LayoutParams layoutParams = freeVoiceRecyclerView.getLayoutParams();
            layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            freeVoiceRecyclerView.setLayoutParams(layoutParams);
        }

        //Create RecyclerView
        final FreeVoicesAdapter freeVoicesAdapter = new FreeVoicesAdapter(mainActivity, freeVoice, voiceArrayList);
        freeVoiceRecyclerView.setNestedScrollingEnabled(true);
        freeVoiceRecyclerView.setLayoutManager(new LinearLayoutManager(mainActivity));
        freeVoiceRecyclerView.setAdapter(freeVoicesAdapter);

        Button dialogCancelButton = freeVoiceDialog.findViewById(R.id.cancel_button);
        Utils.setHaptic(dialogCancelButton);
        dialogCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                freeVoiceDialog.dismiss();
            }
        });

        Button dialogSaveButton = freeVoiceDialog.findViewById(R.id.save_button);
        Utils.setHaptic(dialogSaveButton);
        dialogSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save shows a snackbar and keeps the dialog open when nothing is selected.
                // Otherwise it dismisses the dialog and then hands the selection to MainActivity:
                // a single SKU for type 1, or a list of voices for any other type.
                if (freeVoice.getFreeVoiceType() == 1) {
                    if (freeVoicesAdapter.isPremiumVoiceSelected()) {
                        //Dismiss the dialog
                        freeVoiceDialog.dismiss();
                        //Save new selection
                        mainActivity.savePremiumVoiceSelection(freeVoicesAdapter.getSelectedVoiceSku());
                    } else {
                        Utils.snackbar(mainActivity, mainActivity.getString(R.string.no_selected_voices));
                    }
                } else {
                    //We are dealing with Referral Voices
                    if (freeVoicesAdapter.isFreeVoiceSelected()) {
                        //Dismiss the dialog
                        freeVoiceDialog.dismiss();
                        //Save new selection
                        mainActivity.saveFreeVoiceSelection(freeVoicesAdapter.getSelectedVoicesList());
                    } else {
                        Utils.snackbar(mainActivity, mainActivity.getString(R.string.no_selected_voices));
                    }
                }
            }
        });
        //Show the dialog
        freeVoiceDialog.show();
    }
}
