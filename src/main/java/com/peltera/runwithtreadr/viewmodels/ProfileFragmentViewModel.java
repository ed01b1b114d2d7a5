/*
 * Holds profile data across configuration changes: the User, run lists, promo codes, stretches and
 * tips, all null until assigned.
 */
package com.peltera.runwithtreadr.viewmodels;

import androidx.lifecycle.ViewModel;

import com.peltera.runwithtreadr.data.PromoCode;
import com.peltera.runwithtreadr.data.Run;
import com.peltera.runwithtreadr.data.Stretch;
import com.peltera.runwithtreadr.data.Tip;
import com.peltera.runwithtreadr.data.User;

import java.util.ArrayList;
import java.util.List;

public class ProfileFragmentViewModel extends ViewModel {
    private final String TAG = "ProfileFragmentViewModel";

    public User user;
    public boolean initialized = false;
    public ArrayList<Run> myRunsArrayList;
    /**
     * This list and favRunsArrayList take Object elements, so they can hold entries other than
     * Run.
     */
    public ArrayList<Object> objectArrayList;
    public ArrayList<Object> favRunsArrayList;
    /**
     * Declared as List rather than ArrayList, so any List implementation may be stored here.
     */
    public List<PromoCode> promoCodesList;

    public ArrayList<Stretch> stretchesArrayList;
    public ArrayList<Tip> tipsArrayList;


    public ProfileFragmentViewModel(){

    }


}
