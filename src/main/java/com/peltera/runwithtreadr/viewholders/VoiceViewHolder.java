/*
 * Binds one row of the voice list: a sample play button, the voice title, a buy button for voices
 * not yet bought and a radio button to choose a bought voice as the trainer voice. loadFields
 * receives the adapter that plays samples and a purchase listener, and it forwards play and buy
 * taps to them. The choice is kept in the TreadR_Prefs store. It is marked by
 * trainerVoiceSelection set to 2 together with trainerVoiceAdditionalSelection holding the voice's
 * SKU.
 */
package com.peltera.runwithtreadr.viewholders;

import static com.peltera.runwithtreadr.utils.Utils.setHaptic;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.adapters.VoicesAdapter;
import com.peltera.runwithtreadr.data.Voice;

public class VoiceViewHolder extends RecyclerView.ViewHolder {

    /**
     * private attributes
     */
    private final String TAG = "VoiceViewHolder";
    /**
     * Both fields are static, so all rows share them, and they are reassigned on every bind.
     */
    private static SharedPreferences.Editor prefEditor;
    private static SharedPreferences sharedPrefs;

    /**
     * public attributes
     */
    public final View view;
    public ImageButton playButton;
    public TextView title;
    public Button buyButton;
    public RadioButton radioButton;

    public VoiceViewHolder(View view) {
        super(view);
        // initialize the views
        this.view = view;
        playButton = view.findViewById(R.id.additionalVoicesPlay_button);
        title = view.findViewById(R.id.additionalVoicesTitle_textView);
        buyButton = view.findViewById(R.id.buy_button);
        radioButton = view.findViewById(R.id.additionalVoice_radio);
    }

    /**
     * instance attributes
     */
    public Voice voice;
    public Context context;

    /**
     * Load Item Values
     *
     * @param context       Context
     * @param voicesAdapter VoicesAdapter playing the voice samples
     * @param voice         Voice shown in this item
     * @param listener      listener informed when the voice is to be purchased
     */
    public void loadFields(final Context context, final VoicesAdapter voicesAdapter, final Voice voice, final VoicesAdapter.OnPurchaseVoiceListener listener) {
        this.context = context;

        // Retrieve already stored settings
        sharedPrefs = context.getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();

        // play sample sound
        setHaptic(playButton);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The play button is passed along so the adapter can act on the view that started
                // the sample.
                voicesAdapter.playSample(voice.getSku(), playButton);

            }
        });

        // title
        title.setText(voice.getTitle());

        // buy button
        setHaptic(buyButton);
        // INVISIBLE keeps the button's space in the row for bought voices, while the radio button
        // below uses GONE and gives its space up.
        buyButton.setVisibility(voice.isPurchased() ? View.INVISIBLE : View.VISIBLE);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPurchaseVoice(voice);
            }
        });

        // Retrieve already stored setting
        radioButton.setVisibility(voice.isPurchased() ? View.VISIBLE : View.GONE);
        // The row is checked only when the stored selection is 2 and the stored SKU equals this
        // voice's SKU. For example, a stored selection of 1 leaves every row unchecked whatever
        // SKU is stored.
        if (sharedPrefs.getInt("trainerVoiceSelection", 0) == 2) {
            radioButton.setChecked(sharedPrefs.getString("trainerVoiceAdditionalSelection", "").equals(voice.getSku()));
        } else {
            radioButton.setChecked(false);
        }

        // click listener for select button
        radioButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger-up event acts. Down and move events are consumed without any
                // effect.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Tapping an already checked row writes nothing and only vibrates.
                    if (!radioButton.isChecked()) {
                        // set radiobutton and preferences
                        radioButton.setChecked(true);
                        // Each commit writes to storage synchronously on the calling thread, so
                        // the two keys are saved one after the other.
                        prefEditor.putInt("trainerVoiceSelection", 2).commit();
                        prefEditor.putString("trainerVoiceAdditionalSelection", voice.getSku()).commit();
                    }
                    // vibration to confirm action
                    v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                }
                // Returning true consumes every touch event, so the radio button's own click
                // handling never toggles it. The checked state changes only through the code
                // above.
                return true;
            }
        });
    }
}
