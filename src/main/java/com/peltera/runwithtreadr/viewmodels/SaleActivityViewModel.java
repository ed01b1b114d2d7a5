/*
 * Keeps a Sale and the User across configuration changes, plus an initialized flag that starts
 * false.
 */
package com.peltera.runwithtreadr.viewmodels;

import androidx.lifecycle.ViewModel;

import com.peltera.runwithtreadr.data.Sale;
import com.peltera.runwithtreadr.data.User;

public class SaleActivityViewModel extends ViewModel {
    private final String TAG = "SaleActivityViewModel";

    public Sale sale;
    public User user;
    public boolean initialized = false;

    public SaleActivityViewModel(){

    }


}
