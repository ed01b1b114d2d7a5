package com.peltera.runwithtreadr.fragments;

import com.peltera.runwithtreadr.R;

/**
 * Intro slide 7, narrated with intro_7.
 */
public class IntroSeven extends IntroSlide {

    public IntroSeven() {
        super(R.layout.fragment_intro_seven, R.raw.intro_7);
    }
}
