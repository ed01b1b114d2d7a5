package com.peltera.runwithtreadr.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.peltera.runwithtreadr.services.WorkoutService;

import java.util.ArrayList;

/**
 * Intro slide that only shows its text and is narrated through WorkoutService, as IntroThree and
 * IntroEight are. IntroOne, IntroTwo and IntroFour to IntroSeven each give their layout and clip.
 */
public abstract class IntroSlide extends Fragment {

    private final int layoutId;
    private final int rawSoundFile;
    private boolean isFragmentReady = false;

    protected IntroSlide(int layoutId, int rawSoundFile) {
        this.layoutId = layoutId;
        this.rawSoundFile = rawSoundFile;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootview = inflater.inflate(layoutId, container, false);
        // start() does nothing until this is set, so audio is only requested after the view is
        // built.
        isFragmentReady = true;
        return rootview;
    }

    /**
     * Plays the slide's clip; skipped until onCreateView has finished or once detached.
     */
    public void start() {
        if (isFragmentReady && getContext() != null) {
            ArrayList<Integer> voiceFileList = new ArrayList<>();
            voiceFileList.add(rawSoundFile);
            sendAction("actionPlayTrainer", voiceFileList);
        }
    }

    public void stop() {
        sendAction("actionStopService", null);
    }

    @Override
    public void onPause() {
        super.onPause();
        sendAction("actionPausePlayer", null);
    }

    @Override
    public void onResume() {
        super.onResume();
        sendAction("actionResumePlayer", null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sendAction("actionStopService", null);
    }

    /**
     * A slide left before it was ever attached has no context; the exception is only printed.
     */
    private void sendAction(String action, @Nullable ArrayList<Integer> voiceFileList) {
        try {
            Intent ii = new Intent(getContext(), WorkoutService.class).setAction(action);
            if (voiceFileList != null) {
                ii.putExtra("extraVoiceFileList", voiceFileList);
            }
            ContextCompat.startForegroundService(getContext(), ii);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
