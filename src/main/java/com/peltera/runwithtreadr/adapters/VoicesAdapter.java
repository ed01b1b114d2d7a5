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
import com.peltera.runwithtreadr.data.User;
import com.peltera.runwithtreadr.data.Voice;
import com.peltera.runwithtreadr.utils.Constants;
import com.peltera.runwithtreadr.utils.TrainerVoiceAdditional;
import com.peltera.runwithtreadr.utils.VoiceDownloader;
import com.peltera.runwithtreadr.viewholders.VoiceViewHolder;

import java.util.ArrayList;

/**
 * Lists the additional trainer voices, each with a sample, a buy button and a radio button. It
 * also plays the samples and keeps the one "a sample is playing" flag that the screens share, so
 * that only one sample plays at a time.
 */
public class VoicesAdapter extends RecyclerView.Adapter<VoiceViewHolder> {

    private final String TAG = "VoicesAdapter";
    private Context context;
    private User user;
    private ArrayList<Voice> voiceArrayList;
    private OnPurchaseVoiceListener listener;
    private SharedPreferences sharedPrefs;
    private SharedPreferences.Editor prefEditor;
    private MediaPlayer mediaPlayer;
    private boolean playing = false;

    /**
     * Told when the user taps the buy button of a voice.
     */
    public interface OnPurchaseVoiceListener {
        void onPurchaseVoice(Voice voice);
    }

    public VoicesAdapter(Context context, User user, ArrayList<Voice> voiceArrayList, OnPurchaseVoiceListener listener) {
        this.context = context;
        this.user = user;
        this.voiceArrayList = voiceArrayList;
        this.listener = listener;
        sharedPrefs = context.getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();

        // The samples of every listed voice are fetched to voices/<sku>_samples, where
        // playSample looks for them. Voices already on disk are skipped.
        if (voiceArrayList != null) {
            new VoiceDownloader(context).downloadVoices(voiceArrayList, true);
        }
    }

    @Override
    public VoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_voice, parent, false);
        return new VoiceViewHolder(v);
    }

    @Override
    public void onBindViewHolder(VoiceViewHolder holder, int position) {
        try {
            holder.loadFields(context, this, voiceArrayList.get(position), listener);
        } catch (IndexOutOfBoundsException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return voiceArrayList == null ? 0 : voiceArrayList.size();
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /**
     * Plays a sample of the voice, alternating between its two sample clips as the default voices
     * do. Nothing happens while another sample plays.
     * @param sku        the voice's sku.
     * @param playButton the row's button, disabled while the sample plays; may be null.
     */
    public void playSample(String sku, final ImageButton playButton) {
        if (isPlaying()) {
            return;
        }
        setPlaying(true);
        try {
            // Alternate between the two sample files on every play
            int sampleFile = sharedPrefs.getInt("voiceSampleFileAdditional", 85) != 86 ? 86 : 85;
            prefEditor.putInt("voiceSampleFileAdditional", sampleFile).commit();

            TrainerVoiceAdditional trainerVoiceAdditional = new TrainerVoiceAdditional(context, null, user, false);
            mediaPlayer = MediaPlayer.create(context, trainerVoiceAdditional.getDefaultSample(sku, sampleFile));

            float volume = sharedPrefs.getInt("trainerVoiceVolume", Constants.TRAINER_VOICE_VOLUME_DEFAULT) / 100f;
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
                    setPlaying(false);
                }
            });
        } catch (NullPointerException npe) {
            // No sample on disk yet (MediaPlayer.create gave null): the next tap may try again.
            npe.printStackTrace();
            setPlaying(false);
        } catch (Exception e) {
            e.printStackTrace();
            setPlaying(false);
        }
    }
}
