/*
 * Holds settings state across configuration changes: the User, the voices, a String-keyed Run map,
 * three card-type lists and a Pace value.
 */
package com.peltera.runwithtreadr.viewmodels;

import androidx.lifecycle.ViewModel;

import com.peltera.runwithtreadr.data.AllCardType;
import com.peltera.runwithtreadr.data.MainPageCardType;
import com.peltera.runwithtreadr.data.Pace;
import com.peltera.runwithtreadr.data.ProfileCardType;
import com.peltera.runwithtreadr.data.Run;
import com.peltera.runwithtreadr.data.User;
import com.peltera.runwithtreadr.data.Voice;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingsViewModel extends ViewModel {
    private final String TAG = "SettingsViewModel";

    public User user;
    public ArrayList<Voice> voiceArrayList;

    public boolean initialized = false;
    /**
     * Starts false like initialized, and nothing in this class changes either flag.
     */
    public boolean reloadCards = false;

    public HashMap<String,Run> allRunsHashMap;

    public ArrayList<ProfileCardType> profileCardTypeArray;

    public ArrayList<AllCardType> allCardTypeArray;

    public ArrayList<MainPageCardType> mainPageCardTypeArray;

    /**
     * Null until assigned, so any code that reads it must allow for that.
     */
    public Pace newPace;

    public SettingsViewModel(){

    }


}
