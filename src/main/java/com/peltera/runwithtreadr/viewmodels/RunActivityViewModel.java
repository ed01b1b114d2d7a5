/*
 * Carries the state of a run across configuration changes. It holds the Run and a second Run
 * reference, its history, and the segment list with matching voice resources as Integers and as
 * Uris. It also holds the completed segments with their status codes, the current segment, the
 * voice helpers, a Google Fit helper and heart-rate samples. Every reference starts null, and
 * initialized starts false.
 */
package com.peltera.runwithtreadr.viewmodels;

import android.net.Uri;
import android.os.CountDownTimer;

import androidx.lifecycle.ViewModel;

import com.peltera.runwithtreadr.data.HeartRate;
import com.peltera.runwithtreadr.data.Run;
import com.peltera.runwithtreadr.data.RunHistory;
import com.peltera.runwithtreadr.data.RunSegment;
import com.peltera.runwithtreadr.data.User;
import com.peltera.runwithtreadr.utils.GoogleFit;
import com.peltera.runwithtreadr.utils.TrainerVoice;
import com.peltera.runwithtreadr.utils.TrainerVoiceAdditional;

import java.util.ArrayList;
import java.util.List;

public class RunActivityViewModel extends ViewModel {
    private final String TAG = "RunActivityViewModel";

    public Run run;
    public Run originalRun;
    public User user;
    public RunHistory runHistory;
    public List<RunSegment> runSegmentList;
    public ArrayList<Integer> runSegmentVoiceFileList;
    public ArrayList<Uri> runSegmentVoiceFileListUri;
    /**
     * Held with the ViewModel, so a configuration change does not by itself cancel a running
     * timer.
     */
    public CountDownTimer volumeDialogTimer;

    public ArrayList<RunSegment> completedRunSegmentList;
    public ArrayList<Integer> completedSegmentStatusList;
    public RunSegment currentRunSegment;

    public TrainerVoice trainerVoice;
    public TrainerVoiceAdditional trainerVoiceAdditional;

    public boolean initialized = false;

    public GoogleFit googleFit;

    public ArrayList<HeartRate> heartRateList;

    public RunActivityViewModel(){

    }


}
