package com.peltera.runwithtreadr.fragments;

import com.peltera.runwithtreadr.R;

/**
 * Intro slide 2, narrated with intro_2.
 */
public class IntroTwo extends IntroSlide {

    public IntroTwo() {
        super(R.layout.fragment_intro_two, R.raw.intro_2);
    }
}
