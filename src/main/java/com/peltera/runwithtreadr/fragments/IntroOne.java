package com.peltera.runwithtreadr.fragments;

import com.peltera.runwithtreadr.R;

/**
 * Intro slide 1, narrated with intro_1.
 */
public class IntroOne extends IntroSlide {

    public IntroOne() {
        super(R.layout.fragment_intro_one, R.raw.intro_1);
    }
}
