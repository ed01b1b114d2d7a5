/*
 * Keeps a Run, its User and a list of RunSegment objects across configuration changes. Every
 * reference starts null.
 */
package com.peltera.runwithtreadr.viewmodels;

import androidx.lifecycle.ViewModel;

import com.peltera.runwithtreadr.data.Run;
import com.peltera.runwithtreadr.data.RunSegment;
import com.peltera.runwithtreadr.data.User;

import java.util.List;

public class EditRunFragmentViewModel extends ViewModel {
    private final String TAG = "EditRunFragmentViewModel";

    public Run run;
    public User user;
    public List<RunSegment> runSegmentArrayList;

    /**
     * Starts false, and nothing in this class changes it.
     */
    public boolean initialized = false;

    public EditRunFragmentViewModel() {

    }


}
