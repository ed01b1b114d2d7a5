/*
 * Shows the home screen as a vertical RecyclerView of cards, built from the user, run, tip,
 * stretch and sale data passed in through arguments and ordered by a comma-separated card list
 * stored in shared preferences. The data lives in a ViewModel, so a recreated view reuses the
 * existing card list instead of reading the arguments again. Scroll and nested-item state are
 * saved to a static bundle in onPause and restored in onResume. The header and logo images are
 * rescaled as the app bar collapses. The host activity must implement OnMainFragmentListener and
 * can call the public methods to rebuild the whole list or refresh single cards.
 */
package com.peltera.runwithtreadr.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionInflater;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.activities.MainActivity;
import com.peltera.runwithtreadr.adapters.MainAdapter;
import com.peltera.runwithtreadr.data.CaloriesCard;
import com.peltera.runwithtreadr.data.DefaultRunsCard;
import com.peltera.runwithtreadr.data.DistanceCard;
import com.peltera.runwithtreadr.data.FavRunsCard;
import com.peltera.runwithtreadr.data.HeartRateCard;
import com.peltera.runwithtreadr.data.LastRunCard;
import com.peltera.runwithtreadr.data.MonthlyStatsCard;
import com.peltera.runwithtreadr.data.MyRunsCard;
import com.peltera.runwithtreadr.data.PostStretchesCard;
import com.peltera.runwithtreadr.data.PreStretchesCard;
import com.peltera.runwithtreadr.data.Run;
import com.peltera.runwithtreadr.data.Sale;
import com.peltera.runwithtreadr.data.SharedRunsCard;
import com.peltera.runwithtreadr.data.Spacer;
import com.peltera.runwithtreadr.data.StepsCard;
import com.peltera.runwithtreadr.data.Stretch;
import com.peltera.runwithtreadr.data.Tip;
import com.peltera.runwithtreadr.data.TipsCard;
import com.peltera.runwithtreadr.data.TreadRize;
import com.peltera.runwithtreadr.data.User;
import com.peltera.runwithtreadr.data.WeeklyStatsCard;
import com.peltera.runwithtreadr.data.YearlyStatsCard;
import com.peltera.runwithtreadr.utils.Constants;
import com.peltera.runwithtreadr.utils.HapticListner;
import com.peltera.runwithtreadr.utils.Sorter;
import com.peltera.runwithtreadr.utils.Utils;
import com.peltera.runwithtreadr.viewmodels.MainFragmentViewModel;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.Collections;

public class MainFragment extends Fragment implements
        MainAdapter.OnMainAdapterListener, AppBarLayout.OnOffsetChangedListener {

    // Variables
    private final String TAG = "MainFragment";
    /**
     * Inflated in onCreateView; setup looks up every view through it, so setup must run after
     * inflation.
     */
    private View rootView;
    /**
     * Static, so every instance shares the same preferences handle and editor; they are reassigned
     * in each onCreate.
     */
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefEditor;
    /**
     * Set in onAttach and cleared in onDetach; onCreateView calls it without a null check, so the
     * fragment must be attached by then.
     */
    private OnMainFragmentListener listener;

    /**
     * Static, so saved scroll state outlives a single fragment instance and is restored by
     * whichever instance resumes next; newInstance clears it so a freshly built fragment starts at
     * the top.
     */
    private static Bundle stateBundle;
    /**
     * Saved states of nested item views, keyed by adapter position and filled through
     * onSaveRecyclerViewState; loadObjects replaces it with an empty array whenever the card list
     * is rebuilt.
     */
    private SparseArray<Parcelable> stateArray;

    private MainFragmentViewModel viewModel;
    private MainAdapter mainAdapter;

    private RecyclerView recyclerView;
    private ImageView headerImageView;
    private ImageView logoImageView;
    private ImageButton fab;

    // Image size variables
    private float headerCollapsedScale;
    /**
     * The scale and pivot fields are computed once, on the first app bar offset callback, when the
     * image views have real sizes; a headerCollapsedScale of 0 marks them as not yet computed.
     */
    private float headerExpandedScale;
    private float logoExpandedScale;
    private float logoCollapsedScale;
    private float logoPivotX;
    private float logoPivotY;
    private float addToScale;
    private int logoBitmapWidth;
    private int logoBitmapHeight;


    /**
     * Packs every list into Serializable arguments, so they are serialized with the fragment's
     * arguments and read back in onCreate under the same keys.
     */
    public static MainFragment newInstance(User user, ArrayList<Run> defaultRunList,
                                           ArrayList<Run> sharedRunList, ArrayList<Run> myRunList, ArrayList<Object> favRunList,
                                           ArrayList<Tip> tipList, ArrayList<Stretch> stretchesList, Sale sale) {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        args.putSerializable("argUser", user);
        args.putSerializable("argDefaultRunList", defaultRunList);
        args.putSerializable("argSharedRunList", sharedRunList);
        args.putSerializable("argMyRunList", myRunList);
        args.putSerializable("argFavRunList", favRunList);
        args.putSerializable("argTipsList", tipList);
        args.putSerializable("argStretchesList", stretchesList);
        args.putSerializable("argSale", sale);
        fragment.setArguments(args);
        // Static bundle, so clearing it here also drops any scroll state saved by an earlier
        // instance.
        stateBundle = null; // We null the bundle each time the fragment is created

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preference file is read for the card order and the updateRun flag and written by
        // updateCards and onResume.
        sharedPrefs = getContext().getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();

        // Get ViewModels
        viewModel = ViewModelProviders.of(this).get(MainFragmentViewModel.class);

        // Transitions
        if (Build.VERSION.SDK_INT >= 21) {
            setSharedElementEnterTransition(TransitionInflater.from(getContext()).inflateTransition(R.transition.move));
            setSharedElementReturnTransition(TransitionInflater.from(getContext()).inflateTransition(R.transition.move));
            setEnterTransition(TransitionInflater.from(getContext()).inflateTransition(android.R.transition.fade));
            setExitTransition(TransitionInflater.from(getContext()).inflateTransition(android.R.transition.fade));
            setReenterTransition(TransitionInflater.from(getContext()).inflateTransition(android.R.transition.fade));
        }

        // Get arguments and instantiate variables
        if (getArguments() != null && !viewModel.initialized) {
            viewModel.user = (User) getArguments().getSerializable("argUser");
            viewModel.defaultRunArrayList = (ArrayList<Run>) getArguments().getSerializable("argDefaultRunList");
            viewModel.sharedRunArrayList = (ArrayList<Run>) getArguments().getSerializable("argSharedRunList");
            viewModel.myRunsArrayList = (ArrayList<Run>) getArguments().getSerializable("argMyRunList");
            viewModel.favRunsArrayList = (ArrayList<Object>) getArguments().getSerializable("argFavRunList");
            viewModel.tipsArrayList = (ArrayList<Tip>) getArguments().getSerializable("argTipsList");
            viewModel.stretchesArrayList = (ArrayList<Stretch>) getArguments().getSerializable("argStretchesList");
            viewModel.sale = (Sale) getArguments().getSerializable("argSale");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        setup();
        // Tells the host the page is ready only after setup has built the adapter.
        listener.onPageFullyLoaded();
        viewModel.initialized = true;
        return rootView;
    }

    @Override
    public void onSaveRecyclerViewState(Parcelable state, int itemIndex) {
        if (stateArray != null)
            stateArray.put(itemIndex, state);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Save states
        stateBundle = new Bundle();
        // Saves the outer list's scroll position together with the nested item states, so onResume
        // can restore both.
        stateBundle.putParcelable("layoutManagerState", recyclerView.getLayoutManager().onSaveInstanceState());
        stateBundle.putSparseParcelableArray("stateArray", stateArray);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();

        // Restore states
        if (stateBundle != null) {
            // Restores the outer scroll position, then takes the nested states from the bundle.
            // The adapter built in setup keeps whatever array it was given.
            recyclerView.getLayoutManager().onRestoreInstanceState(stateBundle.getParcelable("layoutManagerState"));
            stateArray = stateBundle.getSparseParcelableArray("stateArray");
        }

        // Reload objectArrayList if updateRun is true
        if (sharedPrefs.getBoolean("updateRun", false)) {
            Log.d(TAG, "onResume: Updating");
            loadObjects();
            mainAdapter = new MainAdapter(getContext(), ((MainActivity) getActivity()),
                    viewModel.objectArrayList, this, stateArray, Constants.PAGE_MAIN_FRAGMENT);
            recyclerView.setAdapter(mainAdapter);

            if (stateBundle != null)
                recyclerView.getLayoutManager().onRestoreInstanceState(stateBundle.getParcelable("layoutManagerState"));

            // Both flags are cleared with commit, which writes synchronously, so a later resume
            // does not rebuild again.
            prefEditor.putBoolean("updateRun", false).commit();
            prefEditor.putString("updateRunId", "").commit();
        }
    }

    private void setup() {
        // Views
        ((AppBarLayout) rootView.findViewById(R.id.app_bar)).addOnOffsetChangedListener(this);
        headerImageView = rootView.findViewById(R.id.headerBg_imageView);
        logoImageView = rootView.findViewById(R.id.logo_imageView);

        // Floating Action Button
        fab = rootView.findViewById(R.id.fab);
        fab.setHapticFeedbackEnabled(true);
        fab.setOnTouchListener(new HapticListner());
        // Creates an empty run with a fresh id and opens EditRunFragment in place of this
        // fragment. The transaction is added to the back stack, so Back returns here.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open EditRunFragment for a new run
                Run run = new Run();
                run.setRunId(Utils.createRunId());
                EditRunFragment editRunFragment = EditRunFragment.newInstance(viewModel.user,
                        run, true, 0, Constants.PAGE_MAIN_FRAGMENT, 0);
                // From API 21 the fab is a shared element, so it animates into the edit screen.
                // This depends on the transition name assigned below, which is set before any
                // click can happen.
                if (Build.VERSION.SDK_INT >= 21) {
                    mainAdapter.getActivity().getSupportFragmentManager().beginTransaction()
                            .addSharedElement(fab, ViewCompat.getTransitionName(fab))
                            .addToBackStack(getTag())
                            .replace(R.id.main_container, editRunFragment)
                            .commit();
                } else {
                    mainAdapter.getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.main_container, editRunFragment)
                            .addToBackStack(getTag())
                            .commit();
                }

                // Lets the host activity know which page is now shown.
                mainAdapter.getActivity().setCurrentPage(MainActivity.PAGE_EDIT_RUN);
            }
        });
        if (Build.VERSION.SDK_INT >= 21)
            fab.setTransitionName("fab");

        // Setup objectArrayList
        if (viewModel.objectArrayList == null)
            loadObjects();
        else {
            // If objectArrayList is not null, update SharedRunsCard
            for (Object object : viewModel.objectArrayList)
                if (object instanceof SharedRunsCard)
                    ((SharedRunsCard) object).setRunArrayList(getTopSharedRuns());
        }

        // RecyclerView and adapter
        mainAdapter = new MainAdapter(getContext(), ((MainActivity) getActivity()),
                viewModel.objectArrayList, this, stateArray, Constants.PAGE_MAIN_FRAGMENT);
        // The adapter is created before the RecyclerView is looked up, but it is attached only
        // after the layout manager is set.
        recyclerView = rootView.findViewById(R.id.main_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setAdapter(mainAdapter);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // percentage is 0 when the app bar is fully expanded and 1 when it is fully collapsed, for
        // example an offset of -150 with a scroll range of 300 gives 0.5.
        int offset = appBarLayout.getTotalScrollRange();
        float abs = Math.abs(verticalOffset);
        float percentage = abs / offset;

        // The first callback only measures and applies the expanded scales. Later callbacks
        // interpolate between the expanded and collapsed values.
        if (headerCollapsedScale == 0.0f) {
            // We need to calculate the scales
            // header
            Drawable drawable = headerImageView.getDrawable();
            int bitmapWidth = drawable.getIntrinsicWidth();
            int bitmapHeight = drawable.getIntrinsicHeight();

            float scaleX = (float) headerImageView.getWidth() / bitmapWidth;
            float scaleY = (float) headerImageView.getHeight() / bitmapHeight;
            headerExpandedScale = scaleY;
            headerExpandedScale = scaleX;
            // The header zooms in as the bar collapses, 0.3 above its expanded scale.
            headerCollapsedScale = headerExpandedScale + 0.3f;

            // logo
            drawable = logoImageView.getDrawable();
            logoBitmapWidth = drawable.getIntrinsicWidth();
            logoBitmapHeight = drawable.getIntrinsicHeight();

            // The logo's expanded scale fits the drawable's height to the view's height, and when
            // collapsed it shrinks to half of that.
            logoExpandedScale = (float) logoImageView.getHeight() / logoBitmapHeight;
            logoCollapsedScale = logoExpandedScale * 0.5f;

            // The pivot is moved left by half the scaled logo width and down by half its scaled
            // height from the view's current pivot, so the logo shrinks toward that corner.
            logoPivotX = logoImageView.getPivotX() - logoBitmapWidth * logoExpandedScale / 2;
            logoPivotY = logoImageView.getPivotY() + logoBitmapHeight * logoExpandedScale / 2;
            // Offsets the logo scale so the view's own scale is 1 when expanded. For example, with
            // an expanded scale of 0.8 and a collapsed scale of 0.4, addToScale is 0.2, giving a
            // view scale of 1.0 expanded and 0.6 collapsed.
            addToScale = 1 - logoExpandedScale;

            // Now, we must scale the images
            scaleHeaderPhotoImage(headerImageView, headerExpandedScale);
            scaleLogoPhotoImage(logoImageView, logoExpandedScale);
        } else {
            // Linear interpolation from expanded to collapsed. For example, with an expanded scale
            // of 1.2, a collapsed scale of 1.5 and a percentage of 0.5, the result is 1.5 + (1.2 -
            // 1.5) * 0.5 = 1.35.
            scaleHeaderPhotoImage(headerImageView, headerCollapsedScale + ((headerExpandedScale
                    - headerCollapsedScale) * (1 - percentage)));
            scaleLogoPhotoImage(logoImageView, logoCollapsedScale + ((logoExpandedScale
                    - logoCollapsedScale) * (1 - percentage)));
        }
    }

    /**
     * Builds an image matrix rather than scaling the view, so only the drawable inside the view's
     * bounds is zoomed. An image matrix takes effect only when the ImageView's scale type is
     * MATRIX.
     */
    private void scaleHeaderPhotoImage(ImageView imageView, float scale) {
        Drawable drawable = imageView.getDrawable();
        int bitmapWidth = drawable.getIntrinsicWidth();
        int bitmapHeight = drawable.getIntrinsicHeight();

        // dx centers the drawable horizontally. dy puts the bottom of a drawable 1.02 times its
        // height at the view's bottom edge, so the image is anchored to the bottom.
        float dx = (imageView.getWidth() - bitmapWidth) / 2f;
        float dy = (imageView.getHeight() - (bitmapHeight*1.02f));

        float px = imageView.getWidth() / 2f;
        float py = (imageView.getHeight() / 2f);

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale, px, py);

        // preTranslate runs the translation before the scale, so the drawable is first positioned,
        // then zoomed about the view's center.
        matrix.preTranslate(dx, dy);

        imageView.setImageMatrix(matrix);
    }

    /**
     * Scales the view itself, unlike the header. It relies on addToScale and the pivot fields
     * computed in onOffsetChanged.
     */
    private void scaleLogoPhotoImage(ImageView imageView, float scale) {
        imageView.setScaleX(scale + addToScale);
        imageView.setScaleY(scale + addToScale);
        imageView.setPivotX(logoPivotX);
        imageView.setPivotY(logoPivotY);
    }

    /**
     * Rebuilds the whole card list in this order: spacer, TreadRize, an optional extra card when a
     * sale exists and Utils.isDisplaySale accepts it, the cards listed in preferences, and a
     * closing spacer. It also discards the saved nested states.
     */
    private void loadObjects() {
        Log.d(TAG, "loadObjects: ");
        viewModel.objectArrayList = new ArrayList<>();
        stateArray = new SparseArray<>(2);
        // The default order applies only when no mainCardTypes preference is stored.
        String mainCards = sharedPrefs.getString("mainCardTypes", "8,7,6,14,17,15");
        // split keeps the order of the string, and a repeated id adds that card twice. Empty
        // entries such as the one from an empty string or "8,,7" are skipped below, while a
        // non-numeric entry makes Integer.parseInt throw NumberFormatException.
        String[] mainCardArray = mainCards.split(",");

        loadCard(Constants.CARD_SPACER);

        // Standard cards
        loadCard(Constants.CARD_TREADRIZE);   // Treadrize
        if (viewModel.sale != null && Utils.isDisplaySale(viewModel.sale,
                viewModel.user, sharedPrefs))
            loadCard(25);

        // Now we load the cards in the order from the preference
        if (mainCardArray.length > 0) {
            for (String cardString : mainCardArray) {
                if (!cardString.equals(""))
                    loadCard(Integer.parseInt(cardString));
            }
        }

        loadCard(Constants.CARD_SPACER);

    }

    /**
     * Maps a card id to a new card object appended to the ViewModel's list. An id with no matching
     * case adds nothing.
     */
    private void loadCard(int cardInt) {
        switch (cardInt) {
            case Constants.CARD_SPACER:    // Spacer
                viewModel.objectArrayList.add(new Spacer((int) getResources().getDimension(R.dimen.eight_dp)));
                break;
            case Constants.CARD_TREADRIZE:     // Treadrize Card
                viewModel.objectArrayList.add(new TreadRize());
                break;
            case Constants.CARD_MY_RUNS:     // My Runs Card
                viewModel.objectArrayList.add(new MyRunsCard(viewModel.user, viewModel.myRunsArrayList));
                break;
            case Constants.CARD_FAV_RUNS:     // Fav Runs Card
                viewModel.objectArrayList.add(new FavRunsCard(viewModel.user, viewModel.favRunsArrayList));
                break;
            case Constants.CARD_SHARED_RUNS:     // Shared Runs Card
                // Shared runs are trimmed to the sorted top list rather than the full shared list.
                viewModel.objectArrayList.add(new SharedRunsCard(getTopSharedRuns()));
                break;
            case Constants.CARD_DEFAULT_RUNS:     // Default Runs card
                viewModel.objectArrayList.add(new DefaultRunsCard(viewModel.defaultRunArrayList));
                break;
            case Constants.CARD_WEEKLY_STATS:     // Weekly Stats Card
                viewModel.objectArrayList.add(new WeeklyStatsCard(viewModel.user));
                break;
            case Constants.CARD_STEPS:     // Steps Card
                viewModel.objectArrayList.add(new StepsCard(viewModel.user));
                break;
            case Constants.CARD_DISTANCE:    // Distance Card
                viewModel.objectArrayList.add(new DistanceCard(viewModel.user));
                break;
            case Constants.CARD_HEART_RATE:    // Heart Rate Card
                viewModel.objectArrayList.add(new HeartRateCard(viewModel.user));
                break;
            case Constants.CARD_STRETCHES_PRE:    // Pre Stretches Card
                viewModel.objectArrayList.add(new PreStretchesCard(viewModel.stretchesArrayList));
                break;
            case Constants.CARD_STRETCHES_POST:    // Post Stretches Card
                viewModel.objectArrayList.add(new PostStretchesCard(viewModel.stretchesArrayList));
                break;
            case Constants.CARD_CALORIES:    // Calories Card
                viewModel.objectArrayList.add(new CaloriesCard(viewModel.user));
                break;
            case Constants.CARD_TIPS:    // Tips card
                viewModel.objectArrayList.add(new TipsCard(viewModel.tipsArrayList));
                break;
            case Constants.CARD_LAST_RUN:    // Last Run Card
                ArrayList<Object> lastRunArrayList = new ArrayList<>();
                // Uses the first entry of the user's run history and looks up the full run by id
                // in the activity's run map. Without a user or any history, the card gets an empty
                // list.
                if (viewModel.user != null && viewModel.user.getRunHistoryList().size() > 0) {
                    lastRunArrayList.add(((MainActivity) getActivity()).getAllRunsHashMap().
                            get(viewModel.user.getRunHistoryList().get(0).getRunId()));
                }
                viewModel.objectArrayList.add(new LastRunCard(viewModel.user, lastRunArrayList));
                break;
            case Constants.CARD_SALE:    // Sale card
                // The Sale object itself is the list item, with no card wrapper.
                viewModel.objectArrayList.add(viewModel.sale);
                break;
            case Constants.CARD_MONTHLY_STATS:    // Monthly Stats Card
                viewModel.objectArrayList.add(new MonthlyStatsCard(viewModel.user));
                break;
            case Constants.CARD_YEARLY_STATS:    // Yearly Stats Card
                viewModel.objectArrayList.add(new YearlyStatsCard(viewModel.user));
                break;
        }
    }

    /**
     * Copies the shared runs, sorts the copy with Sorter.TopRunsSorter and keeps at most the first
     * 15. For example, 20 runs give 15, 4 give 4, and a null list gives an empty list. The result
     * is also stored in the ViewModel for updateCards.
     */
    private ArrayList<Run> getTopSharedRuns() {
        Log.d(TAG, "getTopSharedRuns: ");
        ArrayList tmpRunList = new ArrayList();
        viewModel.topSharedRunsArrayList = new ArrayList<>();

        if (viewModel.sharedRunArrayList != null) {
            for (Run run : viewModel.sharedRunArrayList) {
                tmpRunList.add(run);
            }
        }

        Collections.sort(tmpRunList, new Sorter.TopRunsSorter());

        // Keep at most the first 15 runs
        for (int i = 0; i < 15; i++) {
            if (tmpRunList.size() > i) {
                viewModel.topSharedRunsArrayList.add((Run) tmpRunList.get(i));
            }
        }

        return viewModel.topSharedRunsArrayList;
    }

    /**
     * Rebuilds every card for the given user and attaches a new adapter. This resets nested item
     * state and scroll position, because loadObjects replaces stateArray.
     */
    public void updateFragment(User user) {
        viewModel.user = user;
        loadObjects();
        mainAdapter = new MainAdapter(getContext(), ((MainActivity) getActivity()),
                viewModel.objectArrayList, this, stateArray, Constants.PAGE_MAIN_FRAGMENT);
        recyclerView.setAdapter(mainAdapter);
    }

    /**
     * Replaces each weekly, monthly and yearly stats card with one built from the new user and
     * notifies the adapter only for those positions. Each card is removed and reinserted at the
     * same index, so the list size and the loop indices do not shift.
     */
    public void updateStatsCards(User user) {
        viewModel.user = user;
        ArrayList<Integer> itemsChanged = new ArrayList<>();

        for (int i = 0; i < viewModel.objectArrayList.size(); i++) {
            if (viewModel.objectArrayList.get(i) instanceof WeeklyStatsCard) {
                viewModel.objectArrayList.remove(viewModel.objectArrayList.get(i));
                viewModel.objectArrayList.add(i, new WeeklyStatsCard(viewModel.user));
                itemsChanged.add(i);
            }
            if (viewModel.objectArrayList.get(i) instanceof MonthlyStatsCard) {
                viewModel.objectArrayList.remove(viewModel.objectArrayList.get(i));
                viewModel.objectArrayList.add(i, new MonthlyStatsCard(viewModel.user));
                itemsChanged.add(i);
            }
            if (viewModel.objectArrayList.get(i) instanceof YearlyStatsCard) {
                viewModel.objectArrayList.remove(viewModel.objectArrayList.get(i));
                viewModel.objectArrayList.add(i, new YearlyStatsCard(viewModel.user));
                itemsChanged.add(i);
            }

        }
        if (itemsChanged.size() > 0) {
            for (Integer index : itemsChanged)
                mainAdapter.notifyItemChanged(index);
        }
    }

    /**
     * Before each group of notifications, animateChart for this run is stored as false. The fav
     * and last run cards are always refreshed, and each list-backed card only when its list holds
     * a run with this id.
     */
    public void updateCards(String runId) {
        Log.d(TAG, "updateCards: ");

        // We should only update the chart
        // Last run
        prefEditor.putBoolean("animateChart" + runId, false).commit();
        for (int i = 0; i < viewModel.objectArrayList.size(); i++) {
            if (viewModel.objectArrayList.get(i) instanceof FavRunsCard)
                mainAdapter.notifyItemChanged(i);
        }

        for (int i = 0; i < viewModel.objectArrayList.size(); i++) {
            if (viewModel.objectArrayList.get(i) instanceof LastRunCard)
                mainAdapter.notifyItemChanged(i);
        }

        // Fav Run Card
        prefEditor.putBoolean("animateChart" + runId, false).commit();
        // The fav list is declared as Objects and cast to Runs here, so every element must be a
        // Run or the loop throws ClassCastException. The default, my and shared lists below must
        // be non-null.
        for (Run run : (ArrayList<Run>) (ArrayList) viewModel.favRunsArrayList) {
            if (run.getRunId().equals(runId)) {
                for (int i = 0; i < viewModel.objectArrayList.size(); i++) {
                    if (viewModel.objectArrayList.get(i) instanceof FavRunsCard)
                        mainAdapter.notifyItemChanged(i);
                }
            }
        }

        // Default Runs Card
        prefEditor.putBoolean("animateChart" + runId, false).commit();
        for (Run run : viewModel.defaultRunArrayList) {
            if (run.getRunId().equals(runId)) {
                for (int i = 0; i < viewModel.objectArrayList.size(); i++) {
                    if (viewModel.objectArrayList.get(i) instanceof DefaultRunsCard)
                        mainAdapter.notifyItemChanged(i);
                }
            }
        }

        // My runs card
        prefEditor.putBoolean("animateChart" + runId, false).commit();
        for (Run run : viewModel.myRunsArrayList) {
            if (run.getRunId().equals(runId)) {
                for (int i = 0; i < viewModel.objectArrayList.size(); i++) {
                    if (viewModel.objectArrayList.get(i) instanceof MyRunsCard)
                        mainAdapter.notifyItemChanged(i);
                }
            }
        }

        // Shared Runs card
        prefEditor.putBoolean("animateChart" + runId, false).commit();
        for (Run run : viewModel.sharedRunArrayList) {
            if (run.getRunId().equals(runId)) {
                for (int i = 0; i < viewModel.objectArrayList.size(); i++) {
                    if (viewModel.objectArrayList.get(i) instanceof SharedRunsCard)
                        mainAdapter.notifyItemChanged(i);
                }
            }
        }

        // Shared Runs card
        prefEditor.putBoolean("animateChart" + runId, false).commit();
        // topSharedRunsArrayList is filled only by getTopSharedRuns, so this loop expects that
        // method to have run at least once.
        for (Run run : viewModel.topSharedRunsArrayList) {
            if (run.getRunId().equals(runId)) {
                for (int i = 0; i < viewModel.objectArrayList.size(); i++) {
                    if (viewModel.objectArrayList.get(i) instanceof SharedRunsCard)
                        mainAdapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Reports whether a DefaultRunsCard sits near the top of the list. If there are several, the
     * last one's index decides. For example, [Spacer, TreadRize, X, DefaultRunsCard] gives index 3
     * and returns true, while index 4 returns false.
     */
    public boolean containsDefaultRuns() {
        boolean hasDefaultRunsCard = false;
        int defaultRunsIndex = -1;
        for (int i = 0; i < viewModel.objectArrayList.size(); i++) {
            if (viewModel.objectArrayList.get(i) instanceof DefaultRunsCard) {
                hasDefaultRunsCard = true;
                defaultRunsIndex = i;
            }
        }

        // If this card is found at index 3 or earlier
        if (hasDefaultRunsCard && defaultRunsIndex <= 3)
            return true;
        else
            return false;
    }

    /**
     * Jumps without animation to the first item, the leading spacer.
     */
    public void scrollBackToStart() {
        recyclerView.getLayoutManager().scrollToPosition(0);
    }

    //GETTERS
    public MainAdapter getMainAdapter() {
        return mainAdapter;
    }

    public ImageButton getFab() {
        return fab;
    }

    // INTERFACES
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host does not implement the callback interface, because onCreateView
        // calls it unconditionally.
        if (context instanceof OnMainFragmentListener) {
            listener = (OnMainFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnMainFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * The host must implement this. onPageFullyLoaded is called from onCreateView after setup, and
     * onReloadMainFragment is not called anywhere in this class.
     */
    public interface OnMainFragmentListener {
        void onPageFullyLoaded();
        void onReloadMainFragment();
    }
}
