package com.peltera.runwithtreadr.fragments;

import com.peltera.runwithtreadr.R;

/**
 * Intro slide 4, narrated with intro_4.
 */
public class IntroFour extends IntroSlide {

    public IntroFour() {
        super(R.layout.fragment_intro_four, R.raw.intro_4);
    }
}
