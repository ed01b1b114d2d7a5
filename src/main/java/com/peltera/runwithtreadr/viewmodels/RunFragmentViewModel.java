/*
 * Retains a Run, a second Run reference, the RunHistory, the User, a voice list and a SocialMedia
 * object across configuration changes. Every reference starts null.
 */
package com.peltera.runwithtreadr.viewmodels;

import androidx.lifecycle.ViewModel;

import com.peltera.runwithtreadr.data.Run;
import com.peltera.runwithtreadr.data.RunHistory;
import com.peltera.runwithtreadr.data.User;
import com.peltera.runwithtreadr.data.Voice;
import com.peltera.runwithtreadr.database.SocialMedia;

import java.util.ArrayList;

public class RunFragmentViewModel extends ViewModel {
    private final String TAG = "RunFragmentViewModel";

    public Run run;
    public Run originalRun;
    public RunHistory runHistory;
    public User user;
    public ArrayList<Voice> voiceArrayList;

    public SocialMedia socialMedia;

    /**
     * Starts false, and nothing in this class sets it.
     */
    public boolean initialized = false;

    public RunFragmentViewModel() {

    }


}
