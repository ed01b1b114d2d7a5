/*
 * Caches the User, the shared Run list and a mixed Object list across configuration changes. The
 * lists stay null until assigned.
 */
package com.peltera.runwithtreadr.viewmodels;

import androidx.lifecycle.ViewModel;

import com.peltera.runwithtreadr.data.Run;
import com.peltera.runwithtreadr.data.User;

import java.util.ArrayList;

public class SharedRunsFragmentViewModel extends ViewModel {
    private final String TAG = "SharedRunsFragmentViewModel";

    public User user;
    public boolean initialized = false;
    public ArrayList<Run> sharedRunArrayList;
    /**
     * Takes Object elements, so entries other than Run may be mixed in.
     */
    public ArrayList<Object> objectArrayList;


    public SharedRunsFragmentViewModel() {

    }


}
