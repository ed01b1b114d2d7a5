/*
 * Shows the runs shared with the user in a RecyclerView and lets the user filter and sort them. On
 * first creation the arguments' user and full shared run list go into a view model. loadObjects
 * copies every run into the view model's display list, and sortRuns orders it by the saved sort
 * preference, wraps it in two spacer rows and installs a new MainAdapter. The filter dialog writes
 * its choices into the filter fields, and filterResults rebuilds the display list from the full
 * list through isOkToAdd, then sorts again. Scroll position, per-row states and filter values go
 * into a static bundle on pause and are read back on resume, so they outlive the fragment instance
 * until newInstance clears them.
 */
package com.peltera.runwithtreadr.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionInflater;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.activities.MainActivity;
import com.peltera.runwithtreadr.adapters.MainAdapter;
import com.peltera.runwithtreadr.data.Review;
import com.peltera.runwithtreadr.data.Run;
import com.peltera.runwithtreadr.data.RunSegment;
import com.peltera.runwithtreadr.data.Spacer;
import com.peltera.runwithtreadr.data.User;
import com.peltera.runwithtreadr.utils.Constants;
import com.peltera.runwithtreadr.utils.Sorter;
import com.peltera.runwithtreadr.utils.SpaceItemDecoration;
import com.peltera.runwithtreadr.utils.Utils;
import com.peltera.runwithtreadr.viewmodels.SharedRunsFragmentViewModel;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Receives MainAdapter callbacks through onSaveRecyclerViewState, and needs a host activity that
 * implements OnRunsFragmentListener.
 */
public class SharedRunsFragment extends Fragment implements MainAdapter.OnMainAdapterListener {

    private final String TAG = "SharedRunsFragment";

    /**
     * Static, so every instance shares it; each onCreate reassigns it, and every sort reads the
     * "sharedRunsSorterPref" key from it.
     */
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefEditor;

    private SharedRunsFragmentViewModel viewModel;

    private View rootView;

    private MainAdapter mainAdapter;

    /**
     * Static, so a bundle saved by one instance in onPause is restored by whichever instance
     * resumes next; only newInstance resets it to null.
     */
    private static Bundle stateBundle;
    /**
     * Nested per-row states keyed by the id the adapter reports, handed to every MainAdapter this
     * fragment builds; loadObjects replaces it with an empty array.
     */
    private SparseArray<Parcelable> stateArray;

    private RecyclerView recyclerView;

    /**
     * Set in onAttach and cleared in onDetach; onCreateView calls it, so the view must be built
     * while attached.
     */
    private OnRunsFragmentListener listener;

    //filter dialog vars
    private TextInputLayout runNameEditText;
    /**
     * The dialog views are looked up again each time displayFilterDialog runs; setFilterFields and
     * the dialog's button listeners reach them through these fields.
     */
    private TextInputLayout authorEditText;
    private MaterialButtonToggleGroup typeGroup;
    private SeekBar timeSeekBar;
    private SeekBar inclineSeekBar;
    private ArrayList<ImageButton> exhaustionButtonArrayList;

    //filter vars
    private int exhaustionLevel = 0;
    /**
     * These filter values persist between dialog openings; an empty string, an empty type list or
     * a zero number means that filter is off, and exhaustionLevel is 0 or a level from 1 to 5.
     */
    private String runName = "";
    private String author = "";
    /**
     * Type codes: 1 hills, 2 sprints, 3 distance, matching the toggle buttons in the dialog.
     */
    private ArrayList<Integer> runType = new ArrayList<>();
    /**
     * Always progress * 30 from the time slider, so it runs from 0 to 7200 in steps of 30.
     */
    private int time = 0;
    private int incline = 0;

    public SharedRunsFragment() {
    }

    /**
     * Both values travel as Serializable arguments; resetting stateBundle keeps a new fragment
     * from restoring an earlier instance's scroll position and filters.
     */
    public static SharedRunsFragment newInstance(User user, ArrayList<Run> sharedRunArrayList) {
        SharedRunsFragment fragment = new SharedRunsFragment();
        Bundle args = new Bundle();
        args.putSerializable("argUser", user);
        args.putSerializable("argSharedRunList", sharedRunArrayList);
        fragment.setArguments(args);
        stateBundle = null;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPrefs = getContext().getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();
        // The view model is scoped to this fragment, so its lists and user survive recreation of
        // the fragment's view.
        viewModel = ViewModelProviders.of(this).get(SharedRunsFragmentViewModel.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setSharedElementEnterTransition(TransitionInflater.from(getContext())
                    .inflateTransition(android.R.transition.move));
            setSharedElementReturnTransition(TransitionInflater.from(getContext())
                    .inflateTransition(android.R.transition.move));
            setEnterTransition(TransitionInflater.from(getContext()).inflateTransition(android.R.transition.fade));
        }
        // Arguments are copied only before the first view is built; after that, recreations keep
        // the view model's values, including a user set by updateFragment.
        if (getArguments() != null && !viewModel.initialized) {
            viewModel.user = (User) getArguments().getSerializable("argUser");
            viewModel.sharedRunArrayList = (ArrayList<Run>) getArguments().getSerializable("argSharedRunList");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_shared_runs, container, false);
        setup();
        // Runs after setup, so the host is told only once the list and its adapter exist.
        listener.onPageFullyLoaded();
        // Set here rather than in onCreate, so the arguments are read into the view model only
        // until the first view is built.
        viewModel.initialized = true;
        return rootView;
    }

    /**
     * MainAdapter hands over a row's nested state here, keyed by that row's id; the same array is
     * passed to each new adapter, so rows can restore it.
     */
    @Override
    public void onSaveRecyclerViewState(Parcelable recyclerViewState, int id) {
        stateArray.put(id, recyclerViewState);
    }

    /**
     * Snapshots the layout manager's scroll state, the per-row states and every filter value into
     * the static bundle for onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        stateBundle = new Bundle();
        stateBundle.putParcelable("layoutManagerState", recyclerView.getLayoutManager().onSaveInstanceState());
        stateBundle.putSparseParcelableArray("stateArray", stateArray);
        stateBundle.putInt("exhaustionLevel", exhaustionLevel);
        stateBundle.putString("runName", runName);
        stateBundle.putString("author", author);
        stateBundle.putIntegerArrayList("runType", runType);
        stateBundle.putInt("time", time);
        stateBundle.putInt("incline", incline);
    }

    /**
     * Skipped on a first start, when no bundle exists; otherwise restores scroll, row states and
     * filter fields, then rebuilds the adapter through sortRuns.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (stateBundle != null) {
            recyclerView.getLayoutManager().onRestoreInstanceState(stateBundle.getParcelable("layoutManagerState"));
            stateArray = stateBundle.getSparseParcelableArray("stateArray");
            exhaustionLevel = stateBundle.getInt("exhaustionLevel");
            runName = stateBundle.getString("runName");
            author = stateBundle.getString("author");
            runType = stateBundle.getIntegerArrayList("runType");
            time = stateBundle.getInt("time");
            incline = stateBundle.getInt("incline");
            sortRuns(sharedPrefs.getInt("sharedRunsSorterPref", Constants.SHARED_RUNS_SORTER_PREF_DEFAULT));
        }
    }

    private void setup() {
        recyclerView = rootView.findViewById(R.id.runs_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Adds 20 of spacing between rows, on top of the spacer items that sortRuns inserts at
        // both ends.
        recyclerView.addItemDecoration(new SpaceItemDecoration(20));
        loadObjects();
    }

    /**
     * Rebuilds the display list from the full shared list and drops any saved row states. With no
     * shared runs the list stays empty, sortRuns is not called, and no adapter is installed here.
     */
    private void loadObjects() {
        viewModel.objectArrayList = new ArrayList<>();
        stateArray = new SparseArray<>(5);

        if (viewModel.sharedRunArrayList.size() > 0) {
            for (Run shareRun : viewModel.sharedRunArrayList) {
                viewModel.objectArrayList.add(shareRun);
            }
            sortRuns(sharedPrefs.getInt("sharedRunsSorterPref", Constants.SHARED_RUNS_SORTER_PREF_DEFAULT));
        }
    }

    /**
     * Public so the host can re-sort with a new preference. Any sorter value other than the four
     * constants leaves the current order as it is.
     */
    public void sortRuns(int sorter) {
        try {
            if (viewModel.objectArrayList.size() > 0) {
                // Spacers from an earlier sort are removed first, so the comparators only see runs
                // and the list never ends up with doubled or misplaced spacers.
                if (viewModel.objectArrayList.get(0) instanceof Spacer) {
                    viewModel.objectArrayList.remove(0);
                }
                if (viewModel.objectArrayList.get(viewModel.objectArrayList.size() - 1) instanceof Spacer) {
                    viewModel.objectArrayList.remove(viewModel.objectArrayList.size() - 1);
                }
                switch (sorter) {
                    case Constants.SORTER_RUN_NAME:
                        Collections.sort(viewModel.objectArrayList, new Sorter.RunNameSorter());
                        break;

                    case Constants.SORTER_AUTHOR:
                        Collections.sort(viewModel.objectArrayList, new Sorter.AuthorSorter());
                        break;

                    case Constants.SORTER_TOP_RUNS:
                        Collections.sort(viewModel.objectArrayList, new Sorter.TopRunsSorter());
                        break;

                    case Constants.SORTER_TOP_RATINGS:
                        Collections.sort(viewModel.objectArrayList, new Sorter.TopRatingsSorter());
                        break;
                }
            }
            // An 8dp spacer is added at each end every time, even when the list holds no runs.
            viewModel.objectArrayList.add(0, new Spacer((int) getResources().getDimension(R.dimen.eight_dp)));
            viewModel.objectArrayList.add(new Spacer((int) getResources().getDimension(R.dimen.eight_dp)));
            // A new adapter is built on every sort and shares stateArray, so rows keep their
            // nested state across sorts.
            mainAdapter = new MainAdapter(getContext(), (MainActivity) getActivity(),
                    viewModel.objectArrayList, this, stateArray, Constants.PAGE_SHARED_RUNS_FRAGMENT);
            recyclerView.setAdapter(mainAdapter);
            mainAdapter.notifyDataSetChanged();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new full-screen dialog each time, wires every control to the filter fields, fills
     * it from the current values, and only then shows it.
     */
    public void displayFilterDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.AlertDialogFullScreen);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_shared_runs_filter);

        runNameEditText = dialog.findViewById(R.id.runName_InputLayout);
        Utils.setHaptic(runNameEditText);
        authorEditText = dialog.findViewById(R.id.author_InputLayout);
        Utils.setHaptic(authorEditText);

        typeGroup = dialog.findViewById(R.id.type_ButtonToggleGroup);
        Utils.setHaptic(typeGroup);

        final TextView dialogTimeValueTextView = dialog.findViewById(R.id.timeValue_textView);
        timeSeekBar = dialog.findViewById(R.id.time_seekBar);
        Utils.setHaptic(timeSeekBar);
        // 240 steps of 30 cover 0 to 7200; each move updates the label and time at once, not only
        // when Filter is pressed.
        timeSeekBar.setMax(240);
        timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setCreateRunTimeTextView(dialogTimeValueTextView, progress);
                time = progress * 30;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Sets the label for the starting position, since the listener only runs once the progress
        // changes.
        setCreateRunTimeTextView(dialogTimeValueTextView, timeSeekBar.getProgress());

        final TextView inclineTextView = dialog.findViewById(R.id.inclineValue_textView);
        inclineSeekBar = dialog.findViewById(R.id.incline_seekBar);
        Utils.setHaptic(inclineSeekBar);
        inclineSeekBar.setMax(Constants.INCLINE_MAX_VALUE);
        inclineSeekBar.setProgress(0);
        inclineSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                inclineTextView.setText(String.valueOf(progress));
                // Like time, incline is stored as the slider moves, so closing the dialog without
                // Filter still keeps the new value.
                incline = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        inclineTextView.setText(String.valueOf(inclineSeekBar.getProgress()));

        // The list is filled after the listeners are attached; that works because clicks can only
        // come once the dialog is shown.
        exhaustionButtonArrayList = new ArrayList<>();
        ImageButton circleOneButton = dialog.findViewById(R.id.exhaustion1_button);
        Utils.setHaptic(circleOneButton);
        circleOneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the level already chosen clears it back to 0; see setExhaustionLevel.
                setExhaustionLevel(1, exhaustionButtonArrayList);
            }
        });

        ImageButton circleTwoButton = dialog.findViewById(R.id.exhaustion2_button);
        Utils.setHaptic(circleTwoButton);
        circleTwoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setExhaustionLevel(2, exhaustionButtonArrayList);
            }
        });

        ImageButton circleThreeButton = dialog.findViewById(R.id.exhaustion3_button);
        Utils.setHaptic(circleThreeButton);
        circleThreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setExhaustionLevel(3, exhaustionButtonArrayList);
            }
        });

        ImageButton circleFourButton = dialog.findViewById(R.id.exhaustion4_button);
        Utils.setHaptic(circleFourButton);
        circleFourButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setExhaustionLevel(4, exhaustionButtonArrayList);
            }
        });

        ImageButton circleFiveButton = dialog.findViewById(R.id.exhaustion5_button);
        Utils.setHaptic(circleFiveButton);
        circleFiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setExhaustionLevel(5, exhaustionButtonArrayList);
            }
        });

        // Adding order sets the index: level n is at n - 1, which setExhaustionLevel and
        // setFilterFields rely on.
        exhaustionButtonArrayList.add(circleOneButton);
        exhaustionButtonArrayList.add(circleTwoButton);
        exhaustionButtonArrayList.add(circleThreeButton);
        exhaustionButtonArrayList.add(circleFourButton);
        exhaustionButtonArrayList.add(circleFiveButton);

        Button clearButton = dialog.findViewById(R.id.clear_button);
        Utils.setHaptic(clearButton);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets every filter to its off value; filterResults then passes every run, so
                // the full sorted list comes back.
                runName = "";
                author = "";
                runType.clear();
                time = 0;
                incline = 0;
                exhaustionLevel = 0;
                filterResults(runName, author, runType, time, incline, exhaustionLevel);
                dialog.dismiss();
            }
        });

        Button filterButton = dialog.findViewById(R.id.filter_button);
        Utils.setHaptic(filterButton);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //set type fields
                runType.clear();
                // The type list is cleared first so repeated filtering does not pile up codes;
                // each checked toggle adds its code.
                if (typeGroup.getCheckedButtonIds().contains(R.id.hills_button)) {
                    runType.add(1);
                }
                if (typeGroup.getCheckedButtonIds().contains(R.id.sprints_button)) {
                    runType.add(2);
                }
                if (typeGroup.getCheckedButtonIds().contains(R.id.distance_button)) {
                    runType.add(3);
                }
                //set run name and author fields
                runName = runNameEditText.getEditText().getText().toString();
                author = authorEditText.getEditText().getText().toString();

                // time, incline and exhaustionLevel already hold the dialog's values from their
                // listeners, so only the text fields and types are read here.
                filterResults(runNameEditText.getEditText().getText().toString(),
                        authorEditText.getEditText().getText().toString(), runType,
                        time, incline, exhaustionLevel);
                dialog.dismiss();
            }
        });

        // Called after the listeners are attached, so the setProgress calls inside it also refresh
        // the time and incline labels.
        setFilterFields();

        dialog.show();
    }

    /**
     * Puts the stored filter values back into the fresh dialog. Names shorter than two characters
     * are not restored, matching isOkToAdd, which ignores them.
     */
    private void setFilterFields() {
        //set run name
        if (runName != null && !runName.equals("") & runName.length() > 1) {
            runNameEditText.getEditText().setText(runName);
        }

        //set author
        if (author != null && !author.equals("") & author.length() > 1) {
            authorEditText.getEditText().setText(author);
        }

        if (runType.size() > 0) {
            for (int type : runType) {
                switch (type) {
                    case 1:
                        typeGroup.check(R.id.hills_button);
                        break;

                    case 2:
                        typeGroup.check(R.id.sprints_button);
                        break;

                    case 3:
                        typeGroup.check(R.id.distance_button);
                        break;
                }
            }
        }

        if (time != 0) {
            // Reverses time = progress * 30, for example 900 gives step 30.
            timeSeekBar.setProgress(time / 30);
        }

        if (incline != 0) {
            inclineSeekBar.setProgress(incline);
        }

        if (exhaustionLevel != 0) {
            // Marks the chosen level's button, at index exhaustionLevel - 1.
            exhaustionButtonArrayList.get(exhaustionLevel - 1).setSelected(true);
        }
    }

    /**
     * Always starts from the full shared list, so a new filter replaces the old one instead of
     * narrowing the last result; sortRuns then adds spacers and a new adapter.
     */
    private void filterResults(String runName, String author, ArrayList<Integer> typeList,
                               int time, int incline, int exhaustionLevel) {
        viewModel.objectArrayList.clear();
        for (Run run : viewModel.sharedRunArrayList) {
            if (isOkToAdd(run, runName, author, typeList, time, incline, exhaustionLevel)) {
                viewModel.objectArrayList.add(run);
            }
        }
        sortRuns(sharedPrefs.getInt("sharedRunsSorterPref", Constants.SHARED_RUNS_SORTER_PREF_DEFAULT));
    }

    /**
     * A run passes only if every active filter accepts it. Name and creator match on a trimmed,
     * case-insensitive substring once the filter text has at least two characters; for example
     * "hill" matches "Big Hill Climb".
     */
    private boolean isOkToAdd(Run run, String runName, String author, ArrayList<Integer> typeList,
                              int time, int incline, int exhaustionLevel) {
        //check run name field
        if (runName != null && !runName.equals("") & runName.length() > 1 &&
                !run.getRunName().toLowerCase().trim().contains(runName.toLowerCase().trim())) {
            return false;
        }

        //check author name field
        if (author != null && !author.equals("") & author.length() > 1 &&
                !run.getCreatorName().toLowerCase().trim().contains(author.toLowerCase().trim())) {
            return false;
        }

        //check type field
        if (typeList.size() > 0) {
            // Types must match as an exact set: filter [1, 2] accepts a run with types [2, 1], but
            // rejects [1, 2, 3] on size and [1, 3] on content.
            if (run.getTypes().size() != typeList.size()) {
                return false;
            }
            boolean containsAll = true;
            for (int type : typeList) {
                if (!run.getTypes().contains(type)) {
                    containsAll = false;
                }
            }
            if (!containsAll) {
                return false;
            }
        }

        //check time field
        if (time != 0 && run.getTime() > time) {
            // Keeps runs whose getTime is at most the chosen limit.
            return false;
        }

        //check incline field
        if (incline != 0) {
            // Every segment's incline must be at or below the limit; a run with no segments
            // passes.
            boolean lowerIncline = true;
            for (RunSegment segment : run.getRunSegmentList()) {
                if (segment.getIncline() > incline) {
                    lowerIncline = false;
                }
            }
            if (!lowerIncline) {
                return false;
            }
        }

        //check exhaustion field
        if (exhaustionLevel != 0 && getExhaustionAverage(run) != exhaustionLevel) {
            // Needs an exact match with the rounded average from getExhaustionAverage, so a run
            // with fewer than three non-zero ratings matches level 3 only.
            return false;
        }

        return true;
    }

    /**
     * Turns a slider step of 30 into a minutes-and-seconds label; step 1 gives "0 min 30 sec", and
     * step 4 gives 2.0 minutes, shown as "2 min 0 sec".
     */
    private void setCreateRunTimeTextView(TextView textView, int progress) {
        double tempTime = (30 * progress) / 60d;
        String minAbbrev = getString(R.string.min_abrev);
        if (progress == 1) {
            textView.setText("0 " + minAbbrev + " 30 " + getString(R.string.sec_abrev));
        } else {
            if (tempTime % 1 == 0) {
                textView.setText(String.valueOf((int) tempTime) + " " + minAbbrev + " 0 " + getString(R.string.sec_abrev));
            } else {
                textView.setText(String.valueOf((int) Utils.roundNumber(tempTime, 0))
                        + " " + minAbbrev + " 30 " + getString(R.string.sec_abrev));
            }
        }
    }

    /**
     * Clears every button, then selects the tapped one unless it was already the level; for
     * example, level 3 with 3 tapped gives 0 and nothing selected, and tapping 2 selects index 1.
     */
    private void setExhaustionLevel(int level, ArrayList<ImageButton> buttonArrayList) {
        for (ImageButton button : buttonArrayList) button.setSelected(false);
        if (level != exhaustionLevel) {
            buttonArrayList.get(level - 1).setSelected(true);
            exhaustionLevel = level;
        } else {
            exhaustionLevel = 0;
        }
    }

    public int getExhaustionAverage(Run run) {
        int total = 0;
        int index = 0;
        for (Review review : run.getReviewList()) {
            if (review.getExhaustionLevel() != 0) {
                total += review.getExhaustionLevel();
                index++;
            }
        }
        // Only non-zero ratings count, and fewer than three of them gives 3. The division
        // keeps its fraction until roundNumber sees the value, e.g. ratings 4, 5, 5 give 14 / 3, rounded to 5.
        double average = index > 2 ? (double) total / index : 3; //3 is the default exhaustion level until more than 2 reviews rate it
        return (int) Utils.roundNumber(average, 0);
    }

    /**
     * Stores the new user and rebuilds the display list from the full shared list, which drops any
     * active filter result and saved row states.
     */
    public void updateFragment(User user) {
        Log.d(TAG, "updateFragment: ");
        viewModel.user = user;
        loadObjects();
        mainAdapter = new MainAdapter(getContext(), (MainActivity) getActivity(),
                viewModel.objectArrayList, this, stateArray, Constants.PAGE_SHARED_RUNS_FRAGMENT);
        recyclerView.setAdapter(mainAdapter);
    }

    public MainAdapter getMainAdapter() {
        return mainAdapter;
    }

    /**
     * Fails fast with a RuntimeException when the host does not implement the listener, because
     * onCreateView calls it without a null check.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnRunsFragmentListener) {
            listener = (OnRunsFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnEditRunFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Callbacks the hosting activity must provide; onPageFullyLoaded fires at the end of each
     * onCreateView.
     */
    public interface OnRunsFragmentListener {
        void onSharedRunsFragmentInteraction(Uri uri);

        void onPageFullyLoaded();

    }
}
