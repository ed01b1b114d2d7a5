/*
 * Keeps News items and a mixed Object list across configuration changes, with an initialized flag
 * that starts false.
 */
package com.peltera.runwithtreadr.viewmodels;

import androidx.lifecycle.ViewModel;

import com.peltera.runwithtreadr.data.News;

import java.util.ArrayList;

public class NewsFragmentViewModel extends ViewModel {
    private final String TAG = "NewsFragmentViewModel";

    public boolean initialized = false;
    public ArrayList<News> newsArrayList;
    public ArrayList<Object> objectArrayList;

    public NewsFragmentViewModel() {

    }


}
