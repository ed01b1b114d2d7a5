/*
 * Binds the card that starts a custom workout. A tap checks the user's plan and usage count, then
 * either shows an upgrade prompt or a dialog where the user picks a duration and at least one
 * workout type. The constructor starts an asynchronous Firestore read of the free-use limit, which
 * replaces the default of 10 when it arrives. loadFields stores the activity and preferences the
 * dialog needs, so it must run before any tap. A valid Create press passes the chosen value and
 * the checked type ids to TreadRizeCreator.
 */
package com.peltera.runwithtreadr.viewholders;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.activities.MainActivity;
import com.peltera.runwithtreadr.data.TreadRize;
import com.peltera.runwithtreadr.utils.TreadRizeCreator;
import com.peltera.runwithtreadr.utils.Utils;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

public class TreadRizeViewHolder extends RecyclerView.ViewHolder {

    private ConstraintLayout constraintLayout;

    public final View view;
    /**
     * Static, so every holder shares the preferences fetched in the most recent loadFields call.
     */
    private static SharedPreferences sharedPrefs;

    private MainActivity mainActivity;

    private final String TAG = "TreadRizeViewHolder";

    /**
     * Free-use limit; it holds 10 until the Firestore read completes, and stays 10 if the read
     * fails or the document does not exist.
     */
    private int freeTreadRizeQty = 10;

    public TreadRizeViewHolder(View itemView) {
        super(itemView);
        this.view = itemView;

        constraintLayout = view.findViewById(R.id.mainTreadRize_cardLayout);

        // Runs once per holder instance, so each created holder issues its own read.
        getReTreadRizeInterstitialQty();
    }

    private void getReTreadRizeInterstitialQty() {
        try {
            FirebaseFirestore db = FirebaseFirestore.getInstance();
            DocumentReference defRef = db.document("collectionMaster/settings");
            defRef.get().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    try {
                        DocumentSnapshot document = task.getResult();
                        if (document.exists()) {
                            // The stored number comes back as a Long. If the field is absent,
                            // unboxing throws NullPointerException, which is caught below and
                            // leaves the current limit in place.
                            freeTreadRizeQty = (int) (long) document.get("freeTreadRizeQty");
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadFields(MainActivity mainActivity, TreadRize treadRize) {
        this.mainActivity = mainActivity;

        sharedPrefs = mainActivity.getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE);

        Utils.setHaptic(constraintLayout);
        // A null user goes to the upgrade prompt and premium users go straight to the dialog.
        // Other users get the dialog while treadrizeQty does not exceed the limit: with a limit of
        // 10, a count of 10 still opens the dialog and 11 shows the upgrade prompt.
        constraintLayout.setOnClickListener(v -> {
            if(mainActivity.getUser() != null) {
                if(mainActivity.getUser().isPremiumUser()) {
                    displayTreadRizeDialog();
                } else {
                    if(mainActivity.getUser().isPremiumUser() || mainActivity.getUser().getTreadrizeQty() > freeTreadRizeQty){
                        //Display upgrade dialog
                        mainActivity.displayUpgradeTreadRizeDialog();
                    } else {
                        displayTreadRizeDialog();
                    }
                }
            } else {
                //No user: display upgrade dialog
                mainActivity.displayUpgradeTreadRizeDialog();
            }
        });
    }

    private void displayTreadRizeDialog() {
        // Nothing happens on a tap until the intro2Complete flag has been stored as true.
        if(!sharedPrefs.getBoolean("intro2Complete", false)){
            //DO NOT LAUNCH DIALOG - INTRO NOT COMPLETE
        } else {
            Log.d(TAG, "displayTreadRizeDialog: ");
            Dialog treadRizeDialog = new Dialog(mainActivity, R.style.AlertDialogFullScreen);
            treadRizeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            treadRizeDialog.setCancelable(true);
            treadRizeDialog.setContentView(R.layout.dialog_treadrize);

            TextView dialogTimeValueTextView = treadRizeDialog.findViewById(R.id.timeValue_textView);
            SeekBar timeSeekBar = treadRizeDialog.findViewById(R.id.time_seekBar);
            Utils.setHaptic(timeSeekBar);
            // Progress 0 to 140 is offset by 20 below, so the value passed on ranges from 20 to
            // 160, which setCreateRunTimeTextView shows as 10 to 80 minutes.
            timeSeekBar.setMax(140);
            timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    setCreateRunTimeTextView(dialogTimeValueTextView, progress + 20);
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            //Show the initial time value
            setCreateRunTimeTextView(dialogTimeValueTextView, timeSeekBar.getProgress() + 20);

            ImageButton subtractButton = treadRizeDialog.findViewById(R.id.subtract_imageButton);
            Utils.setHaptic(subtractButton);
            // SeekBar clamps setProgress to its range, so pressing minus at 0 or plus at 140
            // leaves the value unchanged.
            subtractButton.setOnClickListener(v -> timeSeekBar.setProgress(timeSeekBar.getProgress()-1));
            ImageButton addButton = treadRizeDialog.findViewById(R.id.add_imageButton);
            Utils.setHaptic(addButton);
            addButton.setOnClickListener(v -> timeSeekBar.setProgress(timeSeekBar.getProgress()+1));

            MaterialButtonToggleGroup typeGroup = treadRizeDialog.findViewById(R.id.type_ButtonToggleGroup);
            Utils.setHaptic(typeGroup);
            // Any check change clears the red error background that the Create button puts on the
            // first three toggle buttons.
            typeGroup.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
                try {
                    typeGroup.getChildAt(0).setBackgroundColor(mainActivity.getResources().getColor(R.color.transparent));
                    typeGroup.getChildAt(1).setBackgroundColor(mainActivity.getResources().getColor(R.color.transparent));
                    typeGroup.getChildAt(2).setBackgroundColor(mainActivity.getResources().getColor(R.color.transparent));
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (Exception e){
                    e.printStackTrace();
                }
            });

            Button createButton = treadRizeDialog.findViewById(R.id.create_button);
            Utils.setHaptic(createButton);
            createButton.setOnClickListener(createButtonView -> {
                boolean shouldCreate = false;

                //If no toggle buttons are selected, then animate shake
                if(typeGroup.getCheckedButtonIds().size() == 0){
                    typeGroup.getChildAt(0).setBackgroundColor(mainActivity.getResources().getColor(R.color.colorError_50));
                    typeGroup.getChildAt(1).setBackgroundColor(mainActivity.getResources().getColor(R.color.colorError_50));
                    typeGroup.getChildAt(2).setBackgroundColor(mainActivity.getResources().getColor(R.color.colorError_50));
                    Animation shake = AnimationUtils.loadAnimation(mainActivity, R.anim.shake);
                    typeGroup.startAnimation(shake);
                } else {
                    shouldCreate = true;
                }

                //If at least one type was checked then create the TreadRize
                if(shouldCreate){
                    treadRizeDialog.dismiss();
                    // The created object is not stored. It receives the same offset value the
                    // label shows, the checked button ids, and the activity twice.
                    new TreadRizeCreator(mainActivity, timeSeekBar.getProgress() + 20, typeGroup.getCheckedButtonIds(), mainActivity, false, 1);
                }
            });

            treadRizeDialog.show();
        }
    }

    /**
     * The argument counts 30-second steps, and seconds is that count times 30 divided by 60, a
     * number of minutes. For example, 20 gives 10.0 and shows "10 min 0 sec". 21 gives 10.5, which
     * takes the second branch to show 30 sec, with the whole-minute part taken from
     * Utils.roundNumber. A value of exactly 1 is shown as 0 min 30 sec.
     */
    private void setCreateRunTimeTextView(TextView timeValueTextView, int progress) {
        double seconds = ((double) progress * 30.0) / 60.0;

        String minAbrev = mainActivity.getString(R.string.min_abrev);

        if(progress == 1){
            //Display "0 min 30 sec"
            timeValueTextView.setText("0 " + minAbrev + " 30 " + mainActivity.getString(R.string.sec_abrev));
        } else {
            if(seconds % 1 == 0){
                timeValueTextView.setText(String.valueOf((int) seconds) + " " + minAbrev + " " + "0 " + mainActivity.getString(R.string.sec_abrev));
            } else {
                timeValueTextView.setText(String.valueOf((int) Utils.roundNumber(seconds, 0)) + " " + minAbrev + " " + "30 " + mainActivity.getString(R.string.sec_abrev));
            }
        }
    }
}
