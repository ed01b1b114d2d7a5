/*
 * Binds one run card in a RecyclerView list: the constructor looks up every child view once and
 * gives the buttons haptics and larger touch areas, and loadFields later fills those views for a
 * given Run, adapter page and list position. On each bind a new SocialMedia helper takes over the
 * like, exhaustion, comment and favourite controls and supplies counts and the user's own review,
 * while page checks choose which of delete, share, edit and favourite appear. Card and edit taps
 * replace the main container with a RunFragment or EditRunFragment, using shared-element
 * transitions on Lollipop and later whose names loadFields builds. loadChart draws incline and
 * pace level as two smoothed curves. A per-run "animateChart" preference flag is cleared on
 * navigation and set back on the next chart load.
 */
package com.peltera.runwithtreadr.viewholders;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.activities.MainActivity;
import com.peltera.runwithtreadr.adapters.MainAdapter;
import com.peltera.runwithtreadr.data.Run;
import com.peltera.runwithtreadr.data.RunHistory;
import com.peltera.runwithtreadr.data.RunSegment;
import com.peltera.runwithtreadr.data.Voice;
import com.peltera.runwithtreadr.database.SocialMedia;
import com.peltera.runwithtreadr.fragments.EditRunFragment;
import com.peltera.runwithtreadr.fragments.RunFragment;
import com.peltera.runwithtreadr.utils.Constants;
import com.peltera.runwithtreadr.utils.Utils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

public class RunViewHolder extends RecyclerView.ViewHolder {
    /**
     * Static, so every holder shares one preferences handle and editor; each constructor reassigns
     * both, always to the same "TreadR_Prefs" file.
     */
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefEditor;
    private final String TAG = "RunViewHolder";

    /**
     * Set by loadFields; null until the holder is first bound.
     */
    public MainAdapter mainAdapter;
    /**
     * Starts as the item view's context and is replaced by the adapter's context in loadFields.
     */
    public Context context;
    public final View view;
    public ConstraintLayout constraintLayout;
    public AppCompatImageView divider;
    public ConstraintLayout historyConstraintLayout;
    public AppCompatImageView divider2;
    public TextView dateValueTextView;
    public ConstraintLayout blocking1ConstraintLayout;
    public ConstraintLayout blocking2ConstraintLayout;
    public AppCompatImageButton likeButton;
    public TextView likeTextView;
    public AppCompatImageButton exhaustionButton;
    public AppCompatImageButton commentButton;
    public TextView commentTextView;
    public ImageButton shareButton;
    public ImageButton editButton;
    public AppCompatImageButton saveDeleteButton;
    public ImageButton favButton;
    public TextView runNameTextView;
    public TextView authorTextView;
    public TextView authorValueTextView;
    public TextView timeTextView;
    public TextView timeValueTextView;
    public TextView inclineTextView;
    public TextView inclineValueTextView;
    public TextView paceTextView;
    public TextView paceValueTextView;
    public TextView hillsTextView;
    public TextView sprintsTextView;
    public TextView distanceTextView;
    public LineChart chart;
    /**
     * The field read by loadChart, setTimeTextView and the preference listener; the click
     * listeners in loadFields capture the run parameter instead.
     */
    public Run run;
    /**
     * Set only through setRunHistory. loadFields reads it once for the history row, but the card
     * click and the history delete read this field at tap time, so a later setRunHistory changes
     * what they use.
     */
    public RunHistory runHistory;
    public boolean animateChart = true;
    /**
     * Rebuilt on every loadFields, so it always wraps the current run and this holder's social
     * controls.
     */
    private SocialMedia socialMedia;

    /**
     * When the "updateRunId" key is written with this holder's run id, asks the adapter to rebind
     * the item at this holder's current adapter position. If run is still null because the holder
     * was never bound, the NullPointerException is caught and printed rather than thrown.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(final SharedPreferences prefs, final String key) {
                    Log.d(TAG, "onSharedPreferenceChanged: " + key);
                    try {
                        switch (key) {
                            case "updateRunId":
                                // The stored id is compared with equals, so a missing key (read as
                                // "") never matches a real run id.
                                if (run.getRunId().equals(prefs.getString(key, ""))) {
                                    mainAdapter.notifyItemChanged(getAdapterPosition());
                                    Log.d(TAG, "onSharedPreferenceChanged: UPDATED!!!");
                                }
                                break;
                        }
                    } catch (NullPointerException npe) {
                        npe.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

    /**
     * Lookups happen once per holder, not per bind; loadFields relies on every one of these views
     * being present in the item layout.
     */
    public RunViewHolder(View itemView) {
        super(itemView);
        this.view = itemView;
        this.context = this.view.getContext();

        // MODE_PRIVATE keeps the file readable only by this app; the editor is created once here
        // and reused for every flag write.
        sharedPrefs = context.getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();

        constraintLayout = view.findViewById(R.id.main_cardLayout);
        Utils.setHaptic(constraintLayout);
        divider = view.findViewById(R.id.divider_imageView);
        historyConstraintLayout = view.findViewById(R.id.history_constraintLayout);
        divider2 = view.findViewById(R.id.divider2_imageView);
        dateValueTextView = view.findViewById(R.id.dateValue_textView);
        blocking1ConstraintLayout = view.findViewById(R.id.blocking1_constraintLayout);
        // A click listener, even an empty one, makes the layout clickable, so taps landing on it
        // are consumed here instead of falling through to the card's click listener set in
        // loadFields.
        blocking1ConstraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Do nothing
            }
        });
        blocking2ConstraintLayout = view.findViewById(R.id.blocking2_constraintLayout);
        blocking2ConstraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Do nothing
            }
        });
        likeButton = view.findViewById(R.id.like_button);
        Utils.setHaptic(likeButton);
        // The dimension is read as a float in pixels, already scaled for the screen density.
        Utils.expandTouchArea(likeButton, context.getResources().getDimension(R.dimen.button_touch_padding));
        likeTextView = view.findViewById(R.id.likes_textView);
        exhaustionButton = view.findViewById(R.id.exhaustion_button);
        Utils.setHaptic(exhaustionButton);
        Utils.expandTouchArea(exhaustionButton, context.getResources().getDimension(R.dimen.button_touch_padding));
        commentButton = view.findViewById(R.id.comment_button);
        Utils.setHaptic(commentButton);
        Utils.expandTouchArea(commentButton, context.getResources().getDimension(R.dimen.button_touch_padding));
        commentTextView = view.findViewById(R.id.comment_textView);
        shareButton = view.findViewById(R.id.share_button);
        Utils.setHaptic(shareButton);
        Utils.expandTouchArea(shareButton, context.getResources().getDimension(R.dimen.button_touch_padding));
        editButton = view.findViewById(R.id.edit_button);
        Utils.setHaptic(editButton);
        Utils.expandTouchArea(editButton, context.getResources().getDimension(R.dimen.button_touch_padding));
        saveDeleteButton = view.findViewById(R.id.saveDelete_button);
        Utils.setHaptic(saveDeleteButton);
        Utils.expandTouchArea(saveDeleteButton, context.getResources().getDimension(R.dimen.button_touch_padding));
        favButton = view.findViewById(R.id.fav_button);
        Utils.setHaptic(favButton);
        Utils.expandTouchArea(favButton, context.getResources().getDimension(R.dimen.button_touch_padding));
        runNameTextView = view.findViewById(R.id.runName_textView);
        authorTextView = view.findViewById(R.id.author_textView);
        authorValueTextView = view.findViewById(R.id.authorValue_textView);
        timeTextView = view.findViewById(R.id.time_textView);
        timeValueTextView = view.findViewById(R.id.timeValue_textView);
        inclineTextView = view.findViewById(R.id.incline_textView);
        inclineValueTextView = view.findViewById(R.id.inclineValue_textView);
        paceTextView = view.findViewById(R.id.pace_textView);
        paceValueTextView = view.findViewById(R.id.paceValue_textView);
        hillsTextView = view.findViewById(R.id.hills_textView);
        sprintsTextView = view.findViewById(R.id.sprints_textView);
        distanceTextView = view.findViewById(R.id.distance_textView);
        chart = view.findViewById(R.id.runChart_lineChartView);
    }

    /**
     * Fills the card for one run. Steps run in a fixed order: store adapter and run, build
     * SocialMedia, name views for transitions, attach navigation, fill text and type markers,
     * apply page-specific buttons, show social state, then draw the chart. setRunHistory must be
     * called beforehand for the history row to appear. The position passed in is baked into
     * transition names and into the edit and delete handlers, so it reflects the list position at
     * bind time.
     */
    @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables"})
    public void loadFields(final MainAdapter mainAdapter, final Run run,
                           final int position, final ArrayList<Voice> voiceArrayList) {
        this.context = mainAdapter.context;
        this.mainAdapter = mainAdapter;
        this.run = run;
        // SocialMedia receives the user, run, page and the social buttons it updates itself;
        // setMyReview runs before any getMyReviewPosition call further down, since those calls
        // index the run's review list by its result.
        this.socialMedia = new SocialMedia(context, mainAdapter.getActivity().getUser(), run,
                mainAdapter.getActivity(), mainAdapter.getPage(),
                likeButton, likeTextView,
                exhaustionButton, commentButton, commentTextView,
                favButton);
        this.socialMedia.setRunViewHolder(this);
        this.socialMedia.setMainAdapter(mainAdapter);
        this.socialMedia.setMyReview();
        // setTransitionName exists only from API 21. Each name is prefix + run id + "_" + page +
        // "_" + position; for example run id "abc" on page 2 at position 5 gives the run name view
        // "runNameabc_2_5", so the same run shown on two pages or rows still gets distinct names.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            constraintLayout.setTransitionName("mainCardLayout" + run.getRunId() + "_" +
                    mainAdapter.getPage() + "_" + position);
            divider.setTransitionName("divider" + run.getRunId() + "_" +
                    mainAdapter.getPage() + "_" + position);
            historyConstraintLayout.setTransitionName("historyConstraintLayout" + run.getRunId() + "_" +
                    mainAdapter.getPage() + "_" + position);
            divider2.setTransitionName("divider2" + run.getRunId() + "_" +
                    mainAdapter.getPage() + "_" + position);
            dateValueTextView.setTransitionName("dateValue" + run.getRunId() + "_" +
                    mainAdapter.getPage() + "_" + position);
            blocking1ConstraintLayout.setTransitionName("blocking1Layout" + run.getRunId() + "_" +
                    mainAdapter.getPage() + "_" + position);
            blocking2ConstraintLayout.setTransitionName("blocking2Layout" + run.getRunId() + "_" +
                    mainAdapter.getPage() + "_" + position);
            likeButton.setTransitionName("likeButton" + run.getRunId() + "_" +
                    mainAdapter.getPage() + "_" + position);
            likeTextView.setTransitionName("likeValue" + run.getRunId() + "_" +
                    mainAdapter.getPage() + "_" + position);
            exhaustionButton.setTransitionName("exhaustionButton" + run.getRunId() + "_" +
                    mainAdapter.getPage() + "_" + position);
            commentButton.setTransitionName("commentButton" + run.getRunId() + "_" +
                    mainAdapter.getPage() + "_" + position);
            commentTextView.setTransitionName("commentValue" + run.getRunId() + "_" +
                    mainAdapter.getPage() + "_" + position);
            editButton.setTransitionName("editButton" + run.getRunId() + "_" +
                    mainAdapter.getPage() + "_" + position);
            saveDeleteButton.setTransitionName("saveDeleteButton" + run.getRunId() + "_" +
                    mainAdapter.getPage() + "_" + position);
            favButton.setTransitionName("favButton" + run.getRunId() + "_" +
                    mainAdapter.getPage() + "_" + position);
            runNameTextView.setTransitionName("runName" + run.getRunId() + "_" +
                    mainAdapter.getPage() + "_" + position);
            authorTextView.setTransitionName("author" + run.getRunId() + "_" +
                    mainAdapter.getPage() + "_" + position);
            authorValueTextView.setTransitionName("authorValue" + run.getRunId() + "_" +
                    mainAdapter.getPage() + "_" + position);
            timeTextView.setTransitionName("time" + run.getRunId() + "_" +
                    mainAdapter.getPage() + "_" + position);
            timeValueTextView.setTransitionName("timeValue" + run.getRunId() + "_" +
                    mainAdapter.getPage() + "_" + position);
            inclineTextView.setTransitionName("incline" + run.getRunId() + "_" +
                    mainAdapter.getPage() + "_" + position);
            inclineValueTextView.setTransitionName("inclineValue" + run.getRunId() + "_" +
                    mainAdapter.getPage() + "_" + position);
            paceTextView.setTransitionName("pace" + run.getRunId() + "_" +
                    mainAdapter.getPage() + "_" + position);
            paceValueTextView.setTransitionName("paceValue" + run.getRunId() + "_" +
                    mainAdapter.getPage() + "_" + position);
            chart.setTransitionName("runChart" + run.getRunId() + "_" +
                    mainAdapter.getPage() + "_" + position);
            hillsTextView.setTransitionName("hills" + run.getRunId() + "_" +
                    mainAdapter.getPage() + "_" + position);
            sprintsTextView.setTransitionName("sprints" + run.getRunId() + "_" +
                    mainAdapter.getPage() + "_" + position);
            distanceTextView.setTransitionName("distance" + run.getRunId() + "_" +
                    mainAdapter.getPage() + "_" + position);
        }
        // Opens the run detail screen for this card.
        constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit() writes synchronously, so the flag is stored before the fragment
                // transaction starts; loadChart sets it back to true the next time this run's
                // chart is built.
                prefEditor.putBoolean("animateChart" + run.getRunId(), false).commit();
                // Takes the first fragment in the manager as the one being left; this throws
                // IndexOutOfBoundsException if the manager holds none. Its tag names the
                // back-stack entry.
                Fragment currentFragment = mainAdapter.getActivity().getSupportFragmentManager().getFragments().get(0);
                // The run, current runHistory field, page, position and voice list are handed to
                // the new fragment; the zero and null arguments are passed as fixed values.
                RunFragment runFragment = RunFragment.newInstance(mainAdapter.getActivity().getUser(),
                        run, runHistory, mainAdapter.getPage(), position, 0, null,
                        0, voiceArrayList);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Every view is registered with the name loadFields gave it, read back through
                    // ViewCompat, so the names here always match the ones set above.
                    mainAdapter.getActivity().getSupportFragmentManager().beginTransaction()
                            .addSharedElement(constraintLayout, ViewCompat.getTransitionName(constraintLayout))
                            .addSharedElement(runNameTextView, ViewCompat.getTransitionName(runNameTextView))
                            .addSharedElement(timeTextView, ViewCompat.getTransitionName(timeTextView))
                            .addSharedElement(timeValueTextView, ViewCompat.getTransitionName(timeValueTextView))
                            .addSharedElement(inclineTextView, ViewCompat.getTransitionName(inclineTextView))
                            .addSharedElement(inclineValueTextView, ViewCompat.getTransitionName(inclineValueTextView))
                            .addSharedElement(paceTextView, ViewCompat.getTransitionName(paceTextView))
                            .addSharedElement(paceValueTextView, ViewCompat.getTransitionName(paceValueTextView))
                            .addSharedElement(authorTextView, ViewCompat.getTransitionName(authorTextView))
                            .addSharedElement(authorValueTextView, ViewCompat.getTransitionName(authorValueTextView))
                            .addSharedElement(chart, ViewCompat.getTransitionName(chart))
                            .addSharedElement(hillsTextView, ViewCompat.getTransitionName(hillsTextView))
                            .addSharedElement(sprintsTextView, ViewCompat.getTransitionName(sprintsTextView))
                            .addSharedElement(distanceTextView, ViewCompat.getTransitionName(distanceTextView))
                            .addSharedElement(historyConstraintLayout, ViewCompat.getTransitionName(historyConstraintLayout))
                            .addSharedElement(divider2, ViewCompat.getTransitionName(divider2))
                            .addSharedElement(dateValueTextView, ViewCompat.getTransitionName(dateValueTextView))
                            .addSharedElement(divider, ViewCompat.getTransitionName(divider))
                            .addSharedElement(blocking1ConstraintLayout, ViewCompat.getTransitionName(blocking1ConstraintLayout))
                            .addSharedElement(blocking2ConstraintLayout, ViewCompat.getTransitionName(blocking2ConstraintLayout))
                            .addSharedElement(likeButton, ViewCompat.getTransitionName(likeButton))
                            .addSharedElement(likeTextView, ViewCompat.getTransitionName(likeTextView))
                            .addSharedElement(exhaustionButton, ViewCompat.getTransitionName(exhaustionButton))
                            .addSharedElement(commentButton, ViewCompat.getTransitionName(commentButton))
                            .addSharedElement(commentTextView, ViewCompat.getTransitionName(commentTextView))
                            .addSharedElement(editButton, ViewCompat.getTransitionName(editButton))
                            .addSharedElement(saveDeleteButton, ViewCompat.getTransitionName(saveDeleteButton))
                            .addSharedElement(favButton, ViewCompat.getTransitionName(favButton))

                            .addToBackStack(currentFragment.getTag()).replace(R.id.main_container, runFragment)
                            .commit();
                } else {
                    // Before Lollipop there are no shared-element transitions, so the same replace
                    // and back-stack entry are made without them.
                    mainAdapter.getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.main_container, runFragment).addToBackStack(currentFragment.getTag())
                            .commit();
                }
                // Runs after the transaction is committed, updating the activity's page marker and
                // nav bar for the run screen.
                mainAdapter.getActivity().setCurrentPage(MainActivity.PAGE_RUN);
                mainAdapter.getActivity().animateNavBar(true);
            }
        });
        runNameTextView.setText(run.getRunName());
        setTimeTextView(timeValueTextView);
        // Type codes 1, 2 and 3 mark the hills, sprints and distance labels; a label is shown at
        // full opacity when the run has that type and dimmed to 0.2 otherwise.
        if (run.getTypes().contains(1)) {
            hillsTextView.setAlpha(1f);
        } else {
            hillsTextView.setAlpha(0.2f);
        }
        if (run.getTypes().contains(2)) {
            sprintsTextView.setAlpha(1f);
        } else {
            sprintsTextView.setAlpha(0.2f);
        }
        if (run.getTypes().contains(3)) {
            distanceTextView.setAlpha(1f);
        } else {
            distanceTextView.setAlpha(0.2f);
        }
        // The author row is filled only for shared runs outside page 7. Otherwise it is hidden.
        if (run.isShared() && mainAdapter.getPage() != Constants.RUN_CARD_MY_RUN) {
            authorTextView.setText(context.getResources().getString(R.string.author_));
            authorTextView.setVisibility(View.VISIBLE);
            authorValueTextView.setVisibility(View.VISIBLE);
            authorValueTextView.setText(run.getCreatorName());
            Utils.setHaptic(authorValueTextView);
            // Tapping the creator's name opens a user dialog for the creator's user id.
            authorValueTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.displayUserDialog(mainAdapter.getActivity(), run.getCreatorUserId());
                }
            });
        } else {
            authorTextView.setVisibility(View.GONE);
            authorValueTextView.setVisibility(View.GONE);
        }
        // On the user's own runs the card shows delete, share and edit, and hides favourite.
        if (mainAdapter.getPage() == Constants.RUN_CARD_MY_RUN) {
            saveDeleteButton.setVisibility(View.VISIBLE);
            saveDeleteButton.setImageResource(R.drawable.ic_delete);
            saveDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    displayDeleteDialog(position, Constants.RUN_CARD_MY_RUN);
                }
            });
            shareButton.setVisibility(View.VISIBLE);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A run that is already shared only shows a snackbar; otherwise SocialMedia
                    // opens its share dialog.
                    if (!run.isShared()) {
                        socialMedia.displayShareDialog();
                    } else {
                        Utils.snackbar(mainAdapter.getActivity(), context.getString(R.string.already_shared));
                    }
                }
            });
            // The selected state reflects the shared flag as of this bind.
            if (run.isShared()) {
                shareButton.setSelected(true);
            } else {
                shareButton.setSelected(false);
            }
            editButton.setVisibility(View.VISIBLE);
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the same per-run chart flag as the card click, for the same reason.
                    prefEditor.putBoolean("animateChart" + run.getRunId(), false).commit();
                    Fragment currentFragment = mainAdapter.getActivity().getSupportFragmentManager().getFragments().get(0);
                    // The bound position is passed for two of the arguments.
                    EditRunFragment editRunFragment = EditRunFragment.newInstance(mainAdapter.getActivity().getUser(),
                            run, false, position, mainAdapter.getPage(), position);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // This transition carries the card's main views but not the author,
                        // history row, second divider or date views that the detail transition
                        // carries.
                        mainAdapter.getActivity().getSupportFragmentManager().beginTransaction()
                                .addSharedElement(runNameTextView, ViewCompat.getTransitionName(runNameTextView))
                                .addSharedElement(constraintLayout, ViewCompat.getTransitionName(constraintLayout))
                                .addSharedElement(timeTextView, ViewCompat.getTransitionName(timeTextView))
                                .addSharedElement(timeValueTextView, ViewCompat.getTransitionName(timeValueTextView))
                                .addSharedElement(inclineTextView, ViewCompat.getTransitionName(inclineTextView))
                                .addSharedElement(inclineValueTextView, ViewCompat.getTransitionName(inclineValueTextView))
                                .addSharedElement(paceTextView, ViewCompat.getTransitionName(paceTextView))
                                .addSharedElement(paceValueTextView, ViewCompat.getTransitionName(paceValueTextView))
                                .addSharedElement(chart, ViewCompat.getTransitionName(chart))
                                .addSharedElement(hillsTextView, ViewCompat.getTransitionName(hillsTextView))
                                .addSharedElement(sprintsTextView, ViewCompat.getTransitionName(sprintsTextView))
                                .addSharedElement(distanceTextView, ViewCompat.getTransitionName(distanceTextView))
                                .addSharedElement(divider, ViewCompat.getTransitionName(divider))
                                .addSharedElement(blocking1ConstraintLayout, ViewCompat.getTransitionName(blocking1ConstraintLayout))
                                .addSharedElement(blocking2ConstraintLayout, ViewCompat.getTransitionName(blocking2ConstraintLayout))
                                .addSharedElement(likeButton, ViewCompat.getTransitionName(likeButton))
                                .addSharedElement(likeTextView, ViewCompat.getTransitionName(likeTextView))
                                .addSharedElement(exhaustionButton, ViewCompat.getTransitionName(exhaustionButton))
                                .addSharedElement(commentButton, ViewCompat.getTransitionName(commentButton))
                                .addSharedElement(commentTextView, ViewCompat.getTransitionName(commentTextView))
                                .addSharedElement(editButton, ViewCompat.getTransitionName(editButton))
                                .addSharedElement(saveDeleteButton, ViewCompat.getTransitionName(saveDeleteButton))
                                .addSharedElement(favButton, ViewCompat.getTransitionName(favButton))
                                .addToBackStack(currentFragment.getTag()).replace(R.id.main_container, editRunFragment)
                                .commit();
                    } else {
                        mainAdapter.getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.main_container, editRunFragment).addToBackStack(currentFragment.getTag())
                                .commit();
                    }
                    mainAdapter.getActivity().setCurrentPage(MainActivity.PAGE_EDIT_RUN);
                    mainAdapter.getActivity().animateNavBar(true);
                }
            });
            // Own runs never show favourite, and the favourite listener below is skipped for this
            // page.
            favButton.setVisibility(View.GONE);
        } else if (mainAdapter.getPage() == Constants.PAGE_SHARED_RUNS_FRAGMENT || mainAdapter.getPage() == Constants.PAGE_HISTORY_FRAGMENT || mainAdapter.getPage() == Constants.RUN_CARD_LAST) {
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            constraintLayout.setLayoutParams(params);
        }
        // History page: shows the played date and a delete button tied to the history entry.
        if (mainAdapter.getPage() == Constants.PAGE_HISTORY_FRAGMENT) {
            // The date row appears only when a history entry is set and belongs to this same run;
            // otherwise its visibility is left as it was.
            if (runHistory != null && runHistory.getRunId().equals(run.getRunId())) {
                historyConstraintLayout.setVisibility(View.VISIBLE);
                dateValueTextView.setText(Utils.getDateWithTime(context, runHistory.getDate()));
            }
            saveDeleteButton.setVisibility(View.VISIBLE);
            saveDeleteButton.setImageResource(R.drawable.ic_delete);
            saveDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    displayDeleteDialog(position, Constants.PAGE_HISTORY_FRAGMENT);
                }
            });
        }
        // Every page except own runs gets the favourite handler.
        if (mainAdapter.getPage() != Constants.RUN_CARD_MY_RUN) {
            favButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action code is set before getUpdatedRun, and the two calls are always
                    // made in that order.
                    socialMedia.setCurrentAction(3);
                    socialMedia.getUpdatedRun();
                }
            });
        }
        // Tints the like button from the user's own review: selected color if liked, default color
        // otherwise.
        if (run.getReviewList().get(socialMedia.getMyReviewPosition()).isLike()) {
            likeButton.setColorFilter(context.getResources().getColor(R.color.ratingSelected));
        } else {
            likeButton.setColorFilter(context.getResources().getColor(R.color.ratingDefault));
        }
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler skips the toggle when the user's review entry is null, passing the
                // current like state to SocialMedia otherwise.
                if (run.getReviewList().get(socialMedia.getMyReviewPosition()) != null) {
                    socialMedia.toggleLikeButton(run.getReviewList().get(socialMedia.getMyReviewPosition()).isLike());
                }
            }
        });
        // Zero or negative counts show an empty label rather than "0".
        if (socialMedia.getLikeQty() <= 0) {
            likeTextView.setText("");
        } else {
            likeTextView.setText(Utils.getFormatedNumber(socialMedia.getLikeQty()));
        }
        // SocialMedia picks the exhaustion icon itself from the run's data.
        socialMedia.setExhaustionIcon();
        exhaustionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                socialMedia.displayExhaustionDialog(v);
            }
        });
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                socialMedia.displayCommentsDialog();
            }
        });
        if (socialMedia.getCommentQty() <= 0) {
            commentTextView.setText("");
        } else {
            commentTextView.setText(Utils.getFormatedNumber(socialMedia.getCommentQty()));
        }
        // The comment button is shown selected only when the user's own review has a non-empty
        // comment; a null or empty comment leaves it unselected.
        if (run.getReviewList().get(socialMedia.getMyReviewPosition()).getComment() != null &&
                run.getReviewList().get(socialMedia.getMyReviewPosition()).getComment().length() > 0) {
            commentButton.setSelected(true);
        } else {
            commentButton.setSelected(false);
        }
        if (socialMedia.isInFav()) {
            favButton.setSelected(true);
        } else {
            favButton.setSelected(false);
        }
        // Drawn last, after the run field and preferences are set.
        loadChart();
    }

    /**
     * Builds a static, non-interactive sparkline of the run: incline on the left axis and pace
     * level on the right, with all axes, labels, legend and description hidden.
     */
    private void loadChart() {
        chart.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Forwards each touch to the card layout and returns false, so the card reacts to
                // presses on the chart while the chart still receives the event.
                constraintLayout.onTouchEvent(event);
                return false;
            }
        });
        chart.getDescription().setEnabled(false);
        chart.getLegend().setEnabled(false);

        chart.getXAxis().setEnabled(false);
        chart.getXAxis().setDrawAxisLine(false);
        chart.getXAxis().setAxisLineWidth(1f);
        chart.getXAxis().setDrawGridLines(false);
        chart.getXAxis().setDrawLabels(false);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTH_SIDED);
        // The left axis scales the incline curve from 0 to 15.2.
        chart.getAxisLeft().setEnabled(false);
        chart.getAxisLeft().setAxisMinimum(0);
        chart.getAxisLeft().setAxisMaximum(15.2f);
        chart.getAxisLeft().setDrawAxisLine(false);
        chart.getAxisLeft().setAxisLineWidth(1f);
        chart.getAxisLeft().setDrawGridLines(false);
        chart.getAxisLeft().setDrawLabels(false);
        // The right axis scales the level curve from 0 to 9.2, just above 9, the largest value
        // getPaceValue returns.
        chart.getAxisRight().setEnabled(false);
        chart.getAxisRight().setAxisMinimum(0);
        chart.getAxisRight().setAxisMaximum(9.2f);
        chart.getAxisRight().setDrawAxisLine(false);
        chart.getAxisRight().setAxisLineWidth(1f);
        chart.getAxisRight().setDrawGridLines(false);
        chart.getAxisRight().setDrawLabels(false);

        // Incline is added first, so it is data set 0 and the level curve is data set 1.
        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(generateInclineLineData());
        dataSets.add(generateLevelLineData());
        chart.setData(new LineData(dataSets));

        // Once a chart is built, a cleared flag for this run is set back to true; a true or
        // missing flag is left alone.
        if (!sharedPrefs.getBoolean("animateChart" + run.getRunId(), true)) {
            prefEditor.putBoolean("animateChart" + run.getRunId(), true).commit();
        }

        chart.setNoDataTextColor(context.getResources().getColor(R.color.colorOnBackground));
        chart.setScaleEnabled(false);
        chart.setDragEnabled(false);
        // Four pixels of padding on each side keep the curves off the card edges.
        chart.setViewPortOffsets(4,4,4,4);
        // For three segments the points run from x = 0 to x = 4, so the axis spans -0.25 to 4 and
        // the visible range of 4 shows the whole run with the view moved to its end.
        chart.getXAxis().setAxisMinimum(-.25f);
        chart.getXAxis().setAxisMaximum(chart.getLineData().getXMax());
        chart.setVisibleXRange(chart.getLineData().getXMax(), chart.getLineData().getXMax());
        chart.moveViewToX(chart.getLineData().getXMax());
        chart.invalidate();
    }

    /**
     * Builds the pace curve: one point per segment at x = 1..n, mapped through getPaceValue, with
     * zero points before and after so the curve rises from and returns to the baseline.
     */
    private LineDataSet generateLevelLineData() {
        List<Entry> values = new ArrayList<Entry>();
        if (run.getRunSegmentList().size() > 0) {
            // For segment paces 2 and 4 the points are (0,0), (1,5), (2,9), (3,0). With no
            // segments the set is left empty rather than holding the two zero points.
            values.add(new Entry(0, 0f));
            int index = 1;
            for (RunSegment temp : run.getRunSegmentList()) {
                values.add(new Entry(index, getPaceValue(temp.getPace())));
                index++;
            }
            values.add(new Entry(index, 0f));
        }
        LineDataSet lineDataSet = new LineDataSet(values, "Level");
        // HORIZONTAL_BEZIER smooths the line between points while keeping it level at each point.
        lineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        lineDataSet.setLineWidth(1f);
        lineDataSet.setColor(context.getResources().getColor(R.color.colorPrimaryVariant));
        lineDataSet.setDrawValues(false);
        lineDataSet.setCircleColor(context.getResources().getColor(R.color.colorOnBackground));
        lineDataSet.setCircleRadius(1.5f);
        lineDataSet.setCircleHoleRadius(1f);
        lineDataSet.setCircleHoleColor(context.getResources().getColor(R.color.colorBackground));
        lineDataSet.setDrawCircleHole(true);
        // Circles are turned off, so the circle color and radius settings above take effect only
        // if this is switched to true.
        lineDataSet.setDrawCircles(false);
        lineDataSet.setDrawHorizontalHighlightIndicator(false);
        lineDataSet.setDrawVerticalHighlightIndicator(false);
        // Ties the level curve to the right axis and its 0 to 9.2 range.
        lineDataSet.setAxisDependency(chart.getAxisRight().getAxisDependency());

        return lineDataSet;
    }
    /**
     * Builds the incline curve in the same shape as the level curve, using each segment's raw
     * incline value instead of a mapped pace.
     */
    private LineDataSet generateInclineLineData() {
        List<Entry> values = new ArrayList<Entry>();
        if (run.getRunSegmentList().size() > 0) {
            values.add(new Entry(0, 0f));
            int index = 1;
            for (RunSegment temp : run.getRunSegmentList()) {
                // For segment inclines 2 and 6 the points are (0,0), (1,2), (2,6), (3,0).
                values.add(new Entry(index, temp.getIncline()));
                index++;
            }
            values.add(new Entry(index, 0f));
        }

        LineDataSet lineDataSet = new LineDataSet(values, "Incline");
        lineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        lineDataSet.setLineWidth(1f);
        lineDataSet.setColor(context.getResources().getColor(R.color.colorSecondary));
        lineDataSet.setDrawValues(false);
        lineDataSet.setCircleColor(context.getResources().getColor(R.color.colorOnBackground));
        lineDataSet.setCircleRadius(1.5f);
        lineDataSet.setCircleHoleRadius(1f);
        lineDataSet.setCircleHoleColor(context.getResources().getColor(R.color.colorBackground));
        lineDataSet.setDrawCircleHole(true);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setDrawHorizontalHighlightIndicator(false);
        lineDataSet.setDrawVerticalHighlightIndicator(false);
        // Ties the incline curve to the left axis and its 0 to 15.2 range.
        lineDataSet.setAxisDependency(chart.getAxisLeft().getAxisDependency());

        return lineDataSet;
    }

    /**
     * Asks for confirmation before deleting. index is the list position captured when the card was
     * bound; action chooses between removing an own run and deleting the history entry.
     */
    private void displayDeleteDialog(int index, int action) {
        final Dialog dialog = new Dialog(mainAdapter.getActivity(), R.style.AlertDialogFullScreen);
        // A transparent window background lets the dialog layout's own background show at the
        // edges.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_delete_run);
        final MaterialButton cancelButton = dialog.findViewById(R.id.cancel_button);
        Utils.setHaptic(cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The confirm button carries the id share_button in this layout; the local variable
        // shadows the card's shareButton field within this method.
        final MaterialButton shareButton = dialog.findViewById(R.id.share_button);
        Utils.setHaptic(shareButton);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the two page codes act; any other action value just dismisses the dialog.
                if (action == Constants.RUN_CARD_MY_RUN) {
                    mainAdapter.removeMyRunItem(index);
                } else if (action == Constants.PAGE_HISTORY_FRAGMENT) {
                    // Deletes the runHistory field as it stands when the button is tapped.
                    mainAdapter.getActivity().deleteHistoryRun(runHistory);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sums every segment's time and writes it as minutes plus a seconds part of either 0 or 30,
     * using the app's minute and second abbreviation strings.
     */
    private void setTimeTextView(final TextView textView) {
        int time = 0;
        if (run.getRunSegmentList().size() > 0) {
            for (RunSegment temp : run.getRunSegmentList()) {
                time += temp.getTime();
            }
        }
        // Floating-point division keeps the fraction; for example a total of 120 gives 2.0.
        double runTimeMin = (double) time / 60;
        String abbrev = mainAdapter.context.getString(R.string.min_abrev);
        // A total of 1 would otherwise fall through to the rounding branch, so it is special-cased
        // to zero minutes and 30 seconds.
        if (time == 1) {
            textView.setText("0 " + abbrev + " 30 " + mainAdapter.context.getString(R.string.sec_abrev));
        } else if ((runTimeMin % 1) == 0) {
            textView.setText(String.valueOf((int) runTimeMin) + " " + abbrev + " 0 " + mainAdapter.context.getString(R.string.sec_abrev));
        } else {
            // Any fractional total takes its minute figure from Utils.roundNumber with zero places
            // and always shows 30 seconds.
            textView.setText(String.valueOf((int) Utils.roundNumber(runTimeMin, 0)) + " " + abbrev + " 30 " + mainAdapter.context.getString(R.string.sec_abrev));
        }
    }

    /**
     * Replaces only the field; views are not refreshed until loadFields or loadChart runs again.
     */
    public void setRun(final Run run) {
        this.run = run;
    }

    public Run getRun() {
        return run;
    }

    /**
     * Must be called before loadFields for the history date row to show; click handlers read the
     * field when tapped.
     */
    public void setRunHistory(final RunHistory runHistory) {
        this.runHistory = runHistory;
    }

    /**
     * Maps a segment's pace code to a chart height on the 0 to 9.2 right axis: codes 1 to 4 give
     * 3, 5, 7 and 9, codes 5 and 6 both give 3, and any other code gives 0.
     */
    private int getPaceValue(final int pace) {
        switch (pace) {
            case 1:
                return 3;
            case 2:
                return 5;
            case 3:
                return 7;
            case 4:
                return 9;
            case 5:
                return 3;
            case 6:
                return 3;
            default:
                return 0;
        }
    }
}
