package com.peltera.runwithtreadr.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.activities.MainActivity;
import com.peltera.runwithtreadr.data.FreeVoice;
import com.peltera.runwithtreadr.data.Voice;
import com.peltera.runwithtreadr.viewholders.FreeVoiceViewHolder;

import java.util.ArrayList;

/**
 * Voices of the free voice dialog. A ticked voice is one whose purchased flag is set: type 1 allows
 * one premium voice, type 2 as many referral voices as the user has left.
 */
public class FreeVoicesAdapter extends RecyclerView.Adapter<FreeVoiceViewHolder> {

    private final String TAG = "FreeVoicesAdapter";
    private MainActivity mainActivity;
    private FreeVoice freeVoice;
    private final ArrayList<Voice> voiceArrayList;
    /**
     * Plays the voice samples as it does in the voice lists, and fetches them; it lists nothing here.
     */
    private VoicesAdapter sampleVoicesAdapter;

    public FreeVoicesAdapter(MainActivity mainActivity, FreeVoice freeVoice, ArrayList<Voice> voiceArrayList) {
        this.mainActivity = mainActivity;
        this.freeVoice = freeVoice;
        this.voiceArrayList = voiceArrayList;
        sampleVoicesAdapter = new VoicesAdapter(mainActivity, freeVoice.getUser(), voiceArrayList, null);
    }

    @Override
    public FreeVoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_free_voice, parent, false);
        return new FreeVoiceViewHolder(v);
    }

    @Override
    public void onBindViewHolder(FreeVoiceViewHolder holder, int pos) {
        try {
            holder.loadFields(mainActivity, this, voiceArrayList.get(pos), freeVoice);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return voiceArrayList.size();
    }

    /**
     * Plays a sample of the voice, one at a time, as the voice lists do.
     */
    public void playSample(String sku, ImageButton playButton) {
        sampleVoicesAdapter.playSample(sku, playButton);
    }

    /**
     * Keeps the premium choice to the one voice just ticked.
     */
    public void updateVoiceSelection(Voice voice) {
        for (Voice v : voiceArrayList) {
            if (v != voice) {
                v.setPurchased(false);
            }
        }
        notifyDataSetChanged();
    }

    public boolean canSelectVoice(int remainingVoices) {
        return getSelectedVoicesList().size() < remainingVoices;
    }

    public boolean isPremiumVoiceSelected() {
        return getSelectedVoiceSku() != null;
    }

    public String getSelectedVoiceSku() {
        for (Voice voice : voiceArrayList) {
            if (voice.isPurchased()) {
                return voice.getSku();
            }
        }
        return null;
    }

    public boolean isFreeVoiceSelected() {
        return getSelectedVoicesList().size() > 0;
    }

    /**
     * Skus of the ticked voices.
     */
    public ArrayList<String> getSelectedVoicesList() {
        ArrayList<String> selectedVoices = new ArrayList<>();
        for (Voice voice : voiceArrayList) {
            if (voice.isPurchased()) {
                selectedVoices.add(voice.getSku());
            }
        }
        return selectedVoices;
    }
}
