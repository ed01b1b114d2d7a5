/*
 * Caches a User, a Run list and an Object list across configuration changes. The lists stay null
 * until assigned.
 */
package com.peltera.runwithtreadr.viewmodels;

import androidx.lifecycle.ViewModel;

import com.peltera.runwithtreadr.data.Run;
import com.peltera.runwithtreadr.data.User;

import java.util.ArrayList;

public class HistoryFragmentViewModel extends ViewModel {
    private final String TAG = "HistoryFragmentViewModel";

    public User user;
    public boolean initialized = false;
    public ArrayList<Run> runHistoryArrayList;
    /**
     * Typed as Object, so entries of any class can be mixed into it.
     */
    public ArrayList<Object> objectArrayList;

    public HistoryFragmentViewModel(){

    }


}
