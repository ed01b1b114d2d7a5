/*
 * Binds one selectable voice row inside the free-voice dialog: a play button for a sample, the
 * voice title, and a checkbox mirroring the voice's purchased flag. All selection logic runs in
 * the checkbox's touch listener, which toggles the box and the Voice together. For referral voices
 * it also asks the FreeVoicesAdapter whether one more may be added. Type 1 (premium) and other
 * types follow different rules.
 */
package com.peltera.runwithtreadr.viewholders;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.activities.MainActivity;
import com.peltera.runwithtreadr.adapters.FreeVoicesAdapter;
import com.peltera.runwithtreadr.data.FreeVoice;
import com.peltera.runwithtreadr.data.Voice;
import com.peltera.runwithtreadr.utils.Utils;

public class FreeVoiceViewHolder extends RecyclerView.ViewHolder {

    /**
     * Initialize views needed from layout file
     */
    public final View view;
    private final String TAG = "FreeVoiceViewHolder";

    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefEditor;
    public MainActivity mainActivity;
    public ImageButton playButton;
    public TextView title;
    public CheckBox checkBox;
    public Voice voice;

    /**
     * constructor requires a View with supplied layout ID
     * @param view
     */
    public FreeVoiceViewHolder(View view) {
        super(view);
        this.view = view;

        playButton = view.findViewById(R.id.additionalVoicesPlay_button);
        title = view.findViewById(R.id.additionalVoicesTitle_textView);
        checkBox = view.findViewById(R.id.additionalVoice_checkBox);
    }

    /**
     * loadFields finds and sets all needed views
     * @param mainActivity
     * @param voice
     * @param freeVoice
     */
    public void loadFields(MainActivity mainActivity, FreeVoicesAdapter freeVoicesAdapter, Voice voice, FreeVoice freeVoice) {
        this.mainActivity = mainActivity;

        sharedPrefs = mainActivity.getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();

        Utils.setHaptic(playButton);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Playback is delegated to the adapter with this row's SKU and its button.
                freeVoicesAdapter.playSample(voice.getSku(), playButton);
            }
        });

        title.setText(voice.getTitle());
        // The box starts from the voice's flag, which the card's dialog cleared just before
        // opening.
        checkBox.setChecked(voice.isPurchased());
        // Handling only ACTION_DOWN and returning true consumes every touch, so the CheckBox never
        // toggles itself. The box changes only through the setChecked calls below, which keeps box
        // and flag in step.
        checkBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() ==  MotionEvent.ACTION_DOWN) {
                    if(freeVoice.getFreeVoiceType() == 1) {
                        //Deal with Premium Voices
                        boolean isChecked = checkBox.isChecked();
                        //Voice is purchased when selected
                        voice.setPurchased(!isChecked);
                        checkBox.setChecked(!isChecked);
                        view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                        // Only a newly selected premium voice is reported to the adapter;
                        // unchecking just clears the flag.
                        if(voice.isPurchased()) {
                            freeVoicesAdapter.updateVoiceSelection(voice);
                        }
                    } else {
                        //We are dealing with Free Referral Voices
                        if (checkBox.isChecked()) {
                            boolean isChecked = checkBox.isChecked();
                            voice.setPurchased(!isChecked);
                            checkBox.setChecked(!isChecked);
                            view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                        } else {
                            int voiceQty = freeVoice.getUser().getFreeVoiceQty();
                            int freeVoicesSelected = freeVoice.getUser().getFreeVoiceSelections().size();
                            // Slots left are the allowance minus the already saved selections,
                            // e.g. 3 allowed and 2 saved leaves 1; canSelectVoice decides from
                            // this number whether one more box may be checked.
                            int remainingVoices = voiceQty - freeVoicesSelected;
                            if (freeVoicesAdapter.canSelectVoice(remainingVoices)) {
                                boolean isChecked = checkBox.isChecked();
                                //Voice is purchased when selected
                                voice.setPurchased(!isChecked);
                                checkBox.setChecked(!isChecked);
                            } else {
                                Utils.snackbar(mainActivity, mainActivity.getString(R.string.already_selected_voices));
                            }
                            // Haptic feedback fires whether or not the selection was accepted.
                            view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                        }
                    }
                }

                return true;
            }
        });
    }
}
