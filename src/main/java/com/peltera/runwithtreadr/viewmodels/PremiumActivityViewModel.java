/*
 * Retains the User and a list of PremiumSku entries across configuration changes. Both start null,
 * and initialized starts false.
 */
package com.peltera.runwithtreadr.viewmodels;

import androidx.lifecycle.ViewModel;

import com.peltera.runwithtreadr.data.PremiumSku;
import com.peltera.runwithtreadr.data.User;

import java.util.ArrayList;

public class PremiumActivityViewModel extends ViewModel {
    private final String TAG = "PremiumActivityViewModel";

    public ArrayList<PremiumSku> premiumSkusArrayList;
    public User user;
    public boolean initialized = false;

    public PremiumActivityViewModel(){

    }


}
