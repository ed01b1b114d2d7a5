/*
 * Binds one RunImport row on the import screen, showing the run's title, date, distance, calories,
 * steps and whether heart-rate samples exist, alongside one checkbox for the whole run and one for
 * each of the four metrics. The selections live in the RunImport object; each touch listener
 * updates the model and then the matching CheckBox on ACTION_UP. Checking or unchecking the run
 * box sets all four metrics to the same state. Toggling any metric recomputes the run flag as "at
 * least one metric selected", so the model and boxes stay consistent however they are toggled.
 */
package com.peltera.runwithtreadr.viewholders;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.adapters.RunImportAdapter;
import com.peltera.runwithtreadr.data.RunImport;
import com.peltera.runwithtreadr.data.Voice;
import com.peltera.runwithtreadr.utils.Utils;

public class RunImportViewHolder extends RecyclerView.ViewHolder {

    private final String TAG = "RunImportViewHolder";

    public final View view;

    public TextView runTitleTextView;
    public TextView dateTextView;
    public TextView distanceTextView;
    public TextView caloriesTextView;
    public TextView stepsTextView;
    public TextView heartRateTextView;

    public CheckBox runCheckBox;
    public CheckBox distanceCheckBox;
    public CheckBox caloriesCheckBox;
    public CheckBox stepsCheckBox;
    public CheckBox heartRateCheckBox;

    public Context context;
    public Voice voice;

    /**
     * Static and shared by every instance, these are reassigned on each bind. The preferences are
     * read here only for the distance unit flag.
     */
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefEditor;

    /**
     * All child views are looked up once here, and loadFields only refreshes their content.
     */
    public RunImportViewHolder(View view) {
        super(view);

        this.view = view;

        this.runTitleTextView = view.findViewById(R.id.runName_textView);
        this.dateTextView = view.findViewById(R.id.dateValue_textView);
        this.distanceTextView = view.findViewById(R.id.distanceValue_textView);
        this.caloriesTextView = view.findViewById(R.id.caloriesValue_textView);
        this.stepsTextView = view.findViewById(R.id.stepsValue_textView);
        this.heartRateTextView = view.findViewById(R.id.heartRateValue_textView);

        this.runCheckBox = view.findViewById(R.id.run_checkBox);
        this.distanceCheckBox = view.findViewById(R.id.distance_checkBox);
        this.caloriesCheckBox = view.findViewById(R.id.calories_checkBox);
        this.stepsCheckBox = view.findViewById(R.id.steps_checkBox);
        this.heartRateCheckBox = view.findViewById(R.id.heartRate_checkBox);

    }

    /**
     * Loads all the fields from the RunHistory to the row
     *
     * @param context Context to use in Utils and for the shared preferences
     * @param adapter Adapter that displays the recycler view
     * @param runImport RunImport with the values to be displayed and the import selections
     */
    public void loadFields(Context context, final RunImportAdapter adapter, final RunImport runImport) {
        this.context = context;

        sharedPrefs = this.context.getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();

        // Set the Run Title
        this.runTitleTextView.setText(runImport.getRunTitle());

        // Set the Date
        this.dateTextView.setText(Utils.getDateWithTime(context, runImport.getRunHistory().getDate()));

        // Set the Distance
        this.distanceTextView.setText(Utils.getDistance(context, runImport.getRunHistory().getDistance(), sharedPrefs.getBoolean("distancePref", true)));

        // Set the Calories
        this.caloriesTextView.setText(Utils.getFormatedNumber(Utils.roundNumber(runImport.getRunHistory().getCaloriesBurned(), 0)));

        // Set the Steps
        this.stepsTextView.setText(Utils.getFormatedNumber(runImport.getRunHistory().getSteps()));

        // Set the Heart Rate
        if (runImport.getRunHistory().getHeartRateList().size() > 0) {
            this.heartRateTextView.setText("\u2713");
        } else {
            this.heartRateTextView.setText("\u2717");
        }

        // Run checkBox
        this.runCheckBox.setChecked(runImport.isImportRun());
        Utils.setHaptic(this.runCheckBox);
        // Returning true consumes every event, so the CheckBox's own click handling never toggles
        // it, and all changes go through this code. Toggling happens only on ACTION_UP; an
        // ACTION_CANCEL changes nothing.
        this.runCheckBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // The current state is read from the model rather than the CheckBox, which
                        // keeps RunImport the single source of truth.
                        boolean isChecked = runImport.isImportRun();

                        runImport.setImportRun(!isChecked);
                        runCheckBox.setChecked(!isChecked);

                        // Cascade example: when the run goes from off to on, distance, calories,
                        // steps and heart rate are all set true in both the model and the UI. When
                        // it goes from on to off, all four are set false.
                        if (runImport.isImportRun()) {
                            runImport.setImportDistance(true);
                            distanceCheckBox.setChecked(true);
                            runImport.setImportCalories(true);
                            caloriesCheckBox.setChecked(true);
                            runImport.setImportSteps(true);
                            stepsCheckBox.setChecked(true);
                            runImport.setImportHeartRate(true);
                            heartRateCheckBox.setChecked(true);
                        } else {
                            runImport.setImportDistance(false);
                            distanceCheckBox.setChecked(false);
                            runImport.setImportCalories(false);
                            caloriesCheckBox.setChecked(false);
                            runImport.setImportSteps(false);
                            stepsCheckBox.setChecked(false);
                            runImport.setImportHeartRate(false);
                            heartRateCheckBox.setChecked(false);
                        }

                        break;
                    default:
                        break;
                }
                return true;
            }
        });


        // Distance checkBox
        this.distanceCheckBox.setChecked(runImport.isImportDistance());
        Utils.setHaptic(this.distanceCheckBox);
        this.distanceCheckBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        boolean isChecked = runImport.isImportDistance();

                        // Flips only the distance flag; the run flag is recomputed below from all
                        // four metrics.
                        runImport.setImportDistance(!isChecked);

                        distanceCheckBox.setChecked(!isChecked);

                        // Example: if distance was the only selected metric and is now unchecked,
                        // all four flags are false, so the run is unselected. Checking calories
                        // afterward selects the run again. Both calls read the same model state,
                        // so the model and the box get the same value.
                        runImport.setImportRun(checkForRunImport(runImport));
                        runCheckBox.setChecked(checkForRunImport(runImport));

                        break;
                    default:
                        break;
                }
                return true;
            }
        });


        // Calories checkBox
        this.caloriesCheckBox.setChecked(runImport.isImportCalories());
        Utils.setHaptic(this.caloriesCheckBox);
        this.caloriesCheckBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        boolean isChecked = runImport.isImportCalories();

                        runImport.setImportCalories(!isChecked);

                        caloriesCheckBox.setChecked(!isChecked);

                        // Same recomputation as for distance: the run stays selected while any of
                        // the four metrics is selected.
                        runImport.setImportRun(checkForRunImport(runImport));
                        runCheckBox.setChecked(checkForRunImport(runImport));

                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        // Steps checkBox
        this.stepsCheckBox.setChecked(runImport.isImportSteps());
        Utils.setHaptic(this.stepsCheckBox);
        this.stepsCheckBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        boolean isChecked = runImport.isImportSteps();

                        runImport.setImportSteps(!isChecked);

                        stepsCheckBox.setChecked(!isChecked);

                        // Recomputes the run flag from the four metric flags after the steps
                        // toggle.
                        runImport.setImportRun(checkForRunImport(runImport));
                        runCheckBox.setChecked(checkForRunImport(runImport));

                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        // Heart Rate checkBox
        this.heartRateCheckBox.setChecked(runImport.isImportHeartRate());
        Utils.setHaptic(this.heartRateCheckBox);
        this.heartRateCheckBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        boolean isChecked = runImport.isImportHeartRate();

                        runImport.setImportHeartRate(!isChecked);

                        heartRateCheckBox.setChecked(!isChecked);

                        // Recomputes the run flag after the heart-rate toggle; the heart-rate flag
                        // counts even when the run has no samples.
                        runImport.setImportRun(checkForRunImport(runImport));
                        runCheckBox.setChecked(checkForRunImport(runImport));

                        break;
                    default:
                        break;
                }
                return true;
            }
        });

    }

    /**
     * Returns true when at least one of distance, calories, steps or heart rate is selected, and
     * false only when all four are off.
     */
    private boolean checkForRunImport(RunImport runImport) {

        if (runImport.isImportDistance()
                || runImport.isImportCalories()
                || runImport.isImportSteps()
                || runImport.isImportHeartRate()) {
            return true;
        } else {
            return false;
        }
    }

}
