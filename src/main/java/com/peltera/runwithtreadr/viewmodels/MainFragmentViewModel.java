package com.peltera.runwithtreadr.viewmodels;

import androidx.lifecycle.ViewModel;

import com.peltera.runwithtreadr.data.Run;
import com.peltera.runwithtreadr.data.Sale;
import com.peltera.runwithtreadr.data.Stretch;
import com.peltera.runwithtreadr.data.Tip;
import com.peltera.runwithtreadr.data.User;

import java.util.ArrayList;

/**
 * Fragment-scoped cache that survives rotation; every list but the top shared runs stays null until
 * assigned, so check initialized before reading.
 */
public class MainFragmentViewModel extends ViewModel {
    private final String TAG = "MainFragmentViewModel";

    public User user;
    public ArrayList<Run> myRunsArrayList;
    public Sale sale;
    public ArrayList<Run> sharedRunArrayList;

    // Empty while the shared runs card is not on the page; updateCards reads it either way
    public ArrayList<Run> topSharedRunsArrayList = new ArrayList<>();
    /**
     * Elements are typed Object, so readers must check each item's type before casting.
     */
    public ArrayList<Object> objectArrayList;
    public ArrayList<Object> favRunsArrayList;
    public ArrayList<Stretch> stretchesArrayList;
    public ArrayList<Tip> tipsArrayList;

    public ArrayList<Run> defaultRunArrayList;


    public boolean initialized = false;

    public MainFragmentViewModel() {
    }


}
