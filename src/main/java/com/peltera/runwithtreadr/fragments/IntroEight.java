/*
 * Intro slide that asks the user to pick a stride (walk, jog or run), saves it as 1, 2 or 3 under
 * "runStride" in the shared preferences and highlights the chosen card in pink. The first pick
 * also fades in a further layout and asks WorkoutService to play a voice clip. The slide will not
 * advance until some stride is picked. Each lifecycle callback sends WorkoutService a pause,
 * resume or stop action, so the service's audio follows the fragment.
 */
package com.peltera.runwithtreadr.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.services.WorkoutService;
import com.peltera.runwithtreadr.utils.Utils;
import com.github.paolorotolo.appintro.ISlidePolicy;

import java.util.ArrayList;

public class IntroEight extends Fragment implements ISlidePolicy {

    private final String TAG = "IntroEight";
    private View rootview;
    /**
     * Static, so every instance of this slide shares one reference; each onCreateView reassigns it
     * and the editor below.
     */
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefEditor;
    private boolean isFragmentReady = false;
    private boolean okToExit = false;
    private ConstraintLayout jogConstraintLayout, walkConstraintLayout, runConstraintLayout;
    private ConstraintLayout basicsConstrainLayout;
    /**
     * 0 means nothing picked yet, which is what keeps isPolicyRespected false; 1, 2 and 3 are set
     * by the walk, jog and run cards.
     */
    private int stride = 0;
    /**
     * Makes the fade-in and its voice clip happen only once per fragment instance, however many
     * cards are clicked.
     */
    private boolean basicsVisible = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rootview = inflater.inflate(R.layout.fragment_intro_eight, container, false);
        // Same preferences file name that IntroThree writes its voice choice to.
        sharedPrefs = getContext().getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();
        setup();
        // start() does nothing until this is set, so no clip can be requested before the view
        // exists.
        isFragmentReady = true;
        return rootview;
    }

    private void setup() {
        walkConstraintLayout = rootview.findViewById(R.id.walk_constraintLayout);
        Utils.setHaptic(walkConstraintLayout);
        walkConstraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: ");
                stride = 1;
                // commit() writes synchronously, so the stride is saved before the highlight
                // changes.
                prefEditor.putInt("runStride", stride).commit();
                setButtonBackgrounds();
            }
        });
        jogConstraintLayout = rootview.findViewById(R.id.jog_constraintLayout);
        Utils.setHaptic(jogConstraintLayout);
        jogConstraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: ");
                stride = 2;
                prefEditor.putInt("runStride", stride).commit();
                setButtonBackgrounds();
            }
        });
        runConstraintLayout = rootview.findViewById(R.id.run_constraintLayout);
        Utils.setHaptic(runConstraintLayout);
        runConstraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: ");
                stride = 3;
                prefEditor.putInt("runStride", stride).commit();
                setButtonBackgrounds();
            }
        });
        basicsConstrainLayout = rootview.findViewById(R.id.basics_constraintLayout);
    }

    /**
     * All three cards go back to the blue selector first, so only the current pick ends up pink;
     * for example, clicking walk and then run turns walk blue again and run pink.
     */
    private void setButtonBackgrounds() {

        walkConstraintLayout.setBackgroundResource(R.drawable.card_background_blue_selector);
        jogConstraintLayout.setBackgroundResource(R.drawable.card_background_blue_selector);
        runConstraintLayout.setBackgroundResource(R.drawable.card_background_blue_selector);

        switch (stride) {
            case 1:
                walkConstraintLayout.setBackgroundResource(R.drawable.card_background_pink);
                break;
            case 2:
                jogConstraintLayout.setBackgroundResource(R.drawable.card_background_pink);
                break;
            case 3:
                runConstraintLayout.setBackgroundResource(R.drawable.card_background_pink);
                break;
        }

        // Called on every click; animateInBasicsLayout itself ignores each call after the first.
        animateInBasicsLayout();

    }

    private void animateInBasicsLayout() {
        if (!basicsVisible) {
            // Alpha starts at 0 before the layout is made visible, so it fades from transparent to
            // opaque over 1000 ms instead of showing at full opacity.
            basicsConstrainLayout.setAlpha(0f);
            basicsConstrainLayout.setVisibility(View.VISIBLE);
            basicsConstrainLayout.animate().alpha(1f).setDuration(1000).start();
            basicsVisible = true;
            // Inside the guard, so the follow-up clip is requested only on the first pick.
            start(R.raw.intro_8_2);
        }
    }

    @Override
    public boolean isPolicyRespected() {
        // True once any of the three cards has been clicked.
        return stride != 0;
    }

    @Override
    public void onUserIllegallyRequestedNextPage() {
        Utils.snackbarOnContent(getActivity(), getString(R.string.intro_select_stride_to_continue));
    }

    /**
     * Wraps the single raw resource id in a list under "extraVoiceFileList" and sends it with the
     * play action; skipped while the view isn't ready or the fragment has no context.
     */
    public void start(int rawSoundFile) {
        if (isFragmentReady && getContext() != null) {
            ArrayList<Integer> voiceFileList = new ArrayList();
            voiceFileList.add(rawSoundFile);
            Intent ii = new Intent(getContext(), WorkoutService.class)
                    .setAction("actionPlayTrainer")
                    .putExtra("extraVoiceFileList", voiceFileList);
            ContextCompat.startForegroundService(getContext(), ii);
        }
    }

    public void stop() {
        // Any exception from building or sending the intent is printed and swallowed rather than
        // thrown.
        try {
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
            // Pauses the service's player whenever the slide is paused; onResume sends the
            // matching resume action.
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
            // Destroying the slide sends the stop action, so no clip keeps playing after it.
            Intent ii = new Intent(getContext(), WorkoutService.class).setAction("actionStopService");
            ContextCompat.startForegroundService(getContext(), ii);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
