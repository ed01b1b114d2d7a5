/*
 * Shows an eight-slide onboarding carousel with spoken narration the first time the app runs, then
 * hands off to the login chooser. onCreate reads an "introComplete" flag from the "TreadR_Prefs"
 * preferences: when it is false the eight fragments become slides, otherwise the activity goes
 * straight to LoginChooserActivity. On each page change, the narration of the page being left is
 * stopped, the new position is recorded, and the new page's narration is scheduled one second
 * later. Pressing done stores the flag, so later launches skip the slides.
 */
package com.peltera.runwithtreadr.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.fragments.IntroEight;
import com.peltera.runwithtreadr.fragments.IntroFive;
import com.peltera.runwithtreadr.fragments.IntroFour;
import com.peltera.runwithtreadr.fragments.IntroOne;
import com.peltera.runwithtreadr.fragments.IntroSeven;
import com.peltera.runwithtreadr.fragments.IntroSix;
import com.peltera.runwithtreadr.fragments.IntroThree;
import com.peltera.runwithtreadr.fragments.IntroTwo;
import com.peltera.runwithtreadr.utils.Constants;
import com.peltera.runwithtreadr.utils.Utils;
import com.github.paolorotolo.appintro.AppIntro2;

public class IntroActivity extends AppIntro2 {

    private final String TAG = IntroActivity.class.getSimpleName();
    /**
     * The same instances passed to addSlide are the ones whose start and stop methods the
     * narration switches call.
     */
    private IntroOne introOne = new IntroOne();
    private IntroTwo introTwo = new IntroTwo();
    private IntroThree introThree = new IntroThree();
    private IntroFour introFour = new IntroFour();
    private IntroFive introFive = new IntroFive();
    private IntroSix introSix = new IntroSix();
    private IntroSeven introSeven = new IntroSeven();
    private IntroEight introEight = new IntroEight();

    /**
     * Static, so it is shared by every instance; each onCreate reassigns it before use.
     */
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefEditor;

    /**
     * -1 means no page has been selected yet, so the first stopNarration call matches no case and
     * does nothing.
     */
    private int currentPage = -1;

    /**
     * A single handler lets onPageSelected cancel a narration start that is still pending.
     */
    private final Handler narrationHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Get the Shared Preferences
        sharedPrefs = getSharedPreferences("TreadR_Prefs", MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();

        // Applied before super.onCreate, falling back to Constants.THEME_PREFERENCE_DEFAULT when
        // no theme is stored.
        Utils.applyTheme(sharedPrefs.getInt("themePreference", Constants.THEME_PREFERENCE_DEFAULT));

        super.onCreate(savedInstanceState);

        // Defaults to false, so a fresh install with no stored flag sees the slides.
        boolean isIntroComplete = sharedPrefs.getBoolean("introComplete", false);

        if (!isIntroComplete){
            addSlide(introOne);
            addSlide(introTwo);
            addSlide(introThree);
            addSlide(introFour);
            addSlide(introFive);
            addSlide(introSix);
            addSlide(introSeven);
            addSlide(introEight);

            setFadeAnimation();
            showSkipButton(false);
            setVibrate(true);
            setVibrateIntensity(30);
        } else {
            gotoLogin();
        }
    }

    /**
     * Maps a zero-based pager position to its fragment and logs it one-based, so position 7 logs
     * 8. Only the eighth slide's start is given a raw audio resource. Positions outside 0 to 7 do
     * nothing.
     */
    private void startNarration(final int position){
        Log.d(TAG, "startNarration: position: " + (position+1));
        switch (position){
            case 0: introOne.start();
                break;
            case 1: introTwo.start();
                break;
            case 2: introThree.start();
                break;
            case 3: introFour.start();
                break;
            case 4: introFive.start();
                break;
            case 5: introSix.start();
                break;
            case 6: introSeven.start();
                break;
            case 7: introEight.start(R.raw.intro_8_1);
                break;
        }
    }

    /**
     * Reads currentPage rather than taking an argument, so it must run before onPageSelected
     * overwrites currentPage.
     */
    private void stopNarration(){
        Log.d(TAG, "stopNarration: ");
        switch (currentPage){
            case 0: introOne.stop();
                break;
            case 1: introTwo.stop();
                break;
            case 2: introThree.stop();
                break;
            case 3: introFour.stop();
                break;
            case 4: introFive.stop();
                break;
            case 5: introSix.stop();
                break;
            case 6: introSeven.stop();
                break;
            case 7: introEight.stop();
                break;
        }
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        prefEditor.putBoolean("introComplete", true).apply();
        gotoLogin();
    }

    @Override
    protected void onPageSelected(final int position) {
        super.onPageSelected(position);
        // The order matters: the old page is stopped, then the new index is stored, then any
        // pending start is cancelled. For example, a swipe from page 2 to 3 to 4 within one second
        // removes page 3's queued start, so only page 4 speaks.
        stopNarration();
        currentPage = position;
        narrationHandler.removeCallbacksAndMessages(null);
        narrationHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startNarration(position);
            }
        }, 1000);

    }

    /**
     * Finishing here keeps the intro off the back stack.
     */
    private void gotoLogin(){
        startActivity(new Intent(getApplicationContext(), LoginChooserActivity.class));
        finish();
    }
}
