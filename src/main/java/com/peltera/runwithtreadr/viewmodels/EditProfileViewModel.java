/*
 * Holds a User and an initialized flag in a ViewModel, so both outlive configuration changes such
 * as rotation.
 */
package com.peltera.runwithtreadr.viewmodels;

import androidx.lifecycle.ViewModel;

import com.peltera.runwithtreadr.data.User;

public class EditProfileViewModel extends ViewModel {
    private final String TAG = "EditProfileViewModel";

    public User user;
    public boolean initialized = false;

    public EditProfileViewModel(){

    }


}
