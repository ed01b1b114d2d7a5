/*
 * Intro slide where the user chooses the trainer's default voice, male or female, through a radio
 * group and can play a short sample of either. The choice is stored as 0 (male) or 1 (female)
 * under two preference keys, and the slide will not advance until the radio group has reported a
 * change. Samples play locally through a MediaPlayer whose sound resource TrainerVoice resolves
 * from a gender and a sample index. Each gender's index alternates between two values kept in
 * preferences. The slide's own intro clip, and the pause, resume and stop actions, go to
 * WorkoutService instead.
 */
package com.peltera.runwithtreadr.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.services.WorkoutService;
import com.peltera.runwithtreadr.utils.Constants;
import com.peltera.runwithtreadr.utils.TrainerVoice;
import com.peltera.runwithtreadr.utils.Utils;
import com.github.paolorotolo.appintro.ISlidePolicy;

import java.util.ArrayList;

public class IntroThree extends Fragment implements ISlidePolicy {

    private final String TAG = "IntroThree";
    private View rootview;
    private boolean isFragmentReady = false;
    private boolean okToExit = false;
    /**
     * Used here only to turn a gender and sample index into a sound resource through
     * getDefaultSample.
     */
    private TrainerVoice trainerVoice;
    /**
     * Rebuilt for each sample and released when that sample completes.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Stops samples from overlapping: it is set when a sample starts and cleared in the completion
     * listener.
     */
    private boolean isPlaying;
    //SharedPrefs
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefEditor;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rootview = inflater.inflate(R.layout.fragment_intro_three, container, false);
        sharedPrefs = getContext().getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();
        // Created before setup() so the play buttons have something to resolve samples from.
        trainerVoice = new TrainerVoice(getContext(), null, null, false);
        setup();
        isFragmentReady = true;
        return rootview;
    }

    private void setup() {

        RadioGroup voicesRadioGroup = rootview.findViewById(R.id.voices_radioGroup);
        voicesRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.defaultFemale_radio:
                        prefEditor.putInt("trainerVoiceSelection", 1).commit(); //1 = female voice
                        prefEditor.putInt("trainerVoiceSelectionOriginal", 1).commit(); //1 = female voice
                        break;
                    case R.id.defaultMale_radio:
                        prefEditor.putInt("trainerVoiceSelection", 0).commit(); //0 = male voice
                        prefEditor.putInt("trainerVoiceSelectionOriginal", 0).commit(); //0 = male voice
                        break;
                }
                // Set after any change reported by the group, and that is the value
                // isPolicyRespected returns.
                okToExit = true;
            }
        });
        RadioButton maleRadioButton = rootview.findViewById(R.id.defaultMale_radio);
        Utils.setHaptic(maleRadioButton);
        final ImageButton playMaleVoiceButton = rootview.findViewById(R.id.defaultMale_playButton);
        Utils.setHaptic(playMaleVoiceButton);
        playMaleVoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gender 0 is male and 1 is female, matching the stored voice values.
                playSample(0, playMaleVoiceButton);
            }
        });

        RadioButton femaleRadioButton = rootview.findViewById(R.id.defaultFemale_radio);
        Utils.setHaptic(femaleRadioButton);
        final ImageButton playFemaleVoiceButton = rootview.findViewById(R.id.defaultFemale_playButton);
        Utils.setHaptic(playFemaleVoiceButton);
        playFemaleVoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSample(1, playFemaleVoiceButton);
            }
        });

    }

    /**
     * Returns the resource id of the corresponding voice selection or default male coach if nothing is set.
     *
     * @return Resource id of the voice selection. (Male default if nothing is set.)
     */
    private int getSelectedVoice() {
        // A missing key gives 0, and any stored value other than 0 or 1, for example 5, also falls
        // through to the male button.
        int i = sharedPrefs.getInt("trainerVoiceSelection", 0);
        if (i == 0) return R.id.defaultMale_radio;
        else if (i == 1) return R.id.defaultFemale_radio;
        else return R.id.defaultMale_radio;
    }

    private void playSample(int gender, final ImageButton imageButton) {
        // Sends the stop action first, so the service's own clip is stopped before the sample
        // starts.
        stop();
        // A click while a sample is still playing is ignored.
        if (!isPlaying) {
            isPlaying = true;
            // The stored index toggles on each play: if the gender's stored value isn't 86
            // (including the default 85 when nothing is stored), 86 is used; otherwise 85 is used.
            // The choice is written back either way, so the plays go 86, 85, 86 and so on.
            int voiceFile = 85;
            //Set the index value for the selected voice
            switch (gender) {
                case 0:
                    if (sharedPrefs.getInt("voiceSampleFileMale", 85) != 86) {
                        voiceFile = 86;
                    }
                    prefEditor.putInt("voiceSampleFileMale", voiceFile).commit();
                    break;
                case 1:
                    if (sharedPrefs.getInt("voiceSampleFileFemale", 85) != 86) {
                        voiceFile = 86;
                    }
                    prefEditor.putInt("voiceSampleFileFemale", voiceFile).commit();
                    break;
                default:
                    break;
            }
            //Play sound and disable respective button
            try {
                // MediaPlayer.create returns null if the resource can't be loaded; the
                // NullPointerException that follows is caught and printed below.
                mediaPlayer = MediaPlayer.create(getContext(), trainerVoice.getDefaultSample(gender, voiceFile));
                // The stored volume is a percentage; the cast to float happens before the
                // division, so 80 becomes 0.8 rather than 0.
                float volume = (float) sharedPrefs.getInt("trainerVoiceVolume", Constants.TRAINER_VOICE_VOLUME_DEFAULT) / 100;
                mediaPlayer.setVolume(volume, volume);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (imageButton != null) {
                            // While the sample plays, its button is disabled and shown as
                            // selected; the completion listener undoes both.
                            imageButton.setEnabled(false);
                            imageButton.setSelected(true);
                        }
                        mp.start();
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (imageButton != null) {
                            imageButton.setEnabled(true);
                            imageButton.setSelected(false);
                        }
                        // Frees the player and clears isPlaying, so the next click can play a
                        // sample again.
                        mediaPlayer.release();
                        isPlaying = false;
                    }
                });
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isPolicyRespected() {
        return okToExit;
    }

    @Override
    public void onUserIllegallyRequestedNextPage() {
        Utils.snackbarOnContent(getActivity(), getString(R.string.intro_select_coach_to_continue));
    }

    /**
     * Plays the slide's intro clip through WorkoutService; skipped until the view is built and
     * while the fragment has no context.
     */
    public void start() {
        if (isFragmentReady && getContext() != null) {
            ArrayList<Integer> voiceFileList = new ArrayList();
            voiceFileList.add(R.raw.intro_3);
            try {
                Intent ii = new Intent(getContext(), WorkoutService.class)
                        .setAction("actionPlayTrainer")
                        .putExtra("extraVoiceFileList", voiceFileList);
                ContextCompat.startForegroundService(getContext(), ii);
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void stop() {
        try {
            // Any exception from building or sending the intent is printed and swallowed; onPause,
            // onResume and onDestroy follow the same pattern with their own actions.
            Intent ii = new Intent(getContext(), WorkoutService.class).setAction("actionStopService");
            ContextCompat.startForegroundService(getContext(), ii);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Pauses the service's player while the slide is paused; onResume sends the matching
            // resume action.
            Intent ii = new Intent(getContext(), WorkoutService.class).setAction("actionPausePlayer");
            ContextCompat.startForegroundService(getContext(), ii);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            Intent ii = new Intent(getContext(), WorkoutService.class).setAction("actionResumePlayer");
            ContextCompat.startForegroundService(getContext(), ii);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Destroying the slide stops the service's playback.
            Intent ii = new Intent(getContext(), WorkoutService.class).setAction("actionStopService");
            ContextCompat.startForegroundService(getContext(), ii);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
