package com.peltera.runwithtreadr.fragments;

import com.peltera.runwithtreadr.R;

/**
 * Intro slide 6, narrated with intro_6.
 */
public class IntroSix extends IntroSlide {

    public IntroSix() {
        super(R.layout.fragment_intro_six, R.raw.intro_6);
    }
}
