package com.peltera.runwithtreadr.fragments;

import com.peltera.runwithtreadr.R;

/**
 * Intro slide 5, narrated with intro_5.
 */
public class IntroFive extends IntroSlide {

    public IntroFive() {
        super(R.layout.fragment_intro_five, R.raw.intro_5);
    }
}
