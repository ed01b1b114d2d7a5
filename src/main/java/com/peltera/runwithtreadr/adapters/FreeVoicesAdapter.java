package com.peltera.runwithtreadr.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.activities.MainActivity;
import com.peltera.runwithtreadr.data.FreeVoice;
import com.peltera.runwithtreadr.data.Voice;
import com.peltera.runwithtreadr.utils.TrainerVoiceAdditional;
import com.peltera.runwithtreadr.utils.VoiceDownloader;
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
    private MediaPlayer mediaPlayer;
    private boolean isPlaying = false;
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefEditor;

    public FreeVoicesAdapter(MainActivity mainActivity, FreeVoice freeVoice, ArrayList<Voice> voiceArrayList) {
        this.mainActivity = mainActivity;
        this.freeVoice = freeVoice;
        this.voiceArrayList = voiceArrayList;
        sharedPrefs = mainActivity.getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();
        // Fetches the sample archives that playSample plays; voices already unpacked are skipped.
        new VoiceDownloader(mainActivity).downloadVoices(voiceArrayList, true);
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
     * Plays one of the two samples of the voice, alternating between them as the default voices
     * do. Only one sample plays at a time; the button is disabled while it plays.
     */
    public void playSample(String sku, final ImageButton playButton) {
        if (!isPlaying) {
            isPlaying = true;
            int sampleFile = sharedPrefs.getInt("voiceSampleFileAdditional", 85) != 86 ? 86 : 85;
            prefEditor.putInt("voiceSampleFileAdditional", sampleFile).commit();
            try {
                TrainerVoiceAdditional trainerVoice = new TrainerVoiceAdditional(mainActivity, null, freeVoice.getUser(), false);
                mediaPlayer = MediaPlayer.create(mainActivity, trainerVoice.getDefaultSample(sku, sampleFile));
                float volume = sharedPrefs.getInt("trainerVoiceVolume", 65) / 100f;
                mediaPlayer.setVolume(volume, volume);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (playButton != null) {
                            playButton.setEnabled(false);
                            playButton.setSelected(true);
                        }
                        mp.start();
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (playButton != null) {
                            playButton.setEnabled(true);
                            playButton.setSelected(false);
                        }
                        mp.release();
                        isPlaying = false;
                    }
                });
            } catch (NullPointerException npe) {
                // No sample on disk yet: MediaPlayer.create gave null.
                npe.printStackTrace();
                isPlaying = false;
            } catch (Exception e) {
                e.printStackTrace();
                isPlaying = false;
            }
        }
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
