/*
 * Shows a user profile as a vertical RecyclerView of cards. A hosting activity builds the fragment
 * through newInstance, and onCreate copies those arguments into a ProfileFragmentViewModel. The
 * card list is built once in loadObjects and kept in viewModel.objectArrayList, so a recreated
 * view reuses it. Public methods let the host remove, replace or refresh individual cards, and
 * then notify the MainAdapter so that only the affected rows rebind. Scroll position and per-card
 * states are saved to a static Bundle in onPause and restored in onResume. Flags in the
 * "TreadR_Prefs" shared preferences pass run-update and weight-change events in from elsewhere.
 */
package com.peltera.runwithtreadr.fragments;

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
import com.peltera.runwithtreadr.data.FreeVoice;
import com.peltera.runwithtreadr.data.HeartRateCard;
import com.peltera.runwithtreadr.data.LastRunCard;
import com.peltera.runwithtreadr.data.MonthlyStatsCard;
import com.peltera.runwithtreadr.data.MyRunsCard;
import com.peltera.runwithtreadr.data.PostStretchesCard;
import com.peltera.runwithtreadr.data.PreStretchesCard;
import com.peltera.runwithtreadr.data.PromoCode;
import com.peltera.runwithtreadr.data.PromoCodeCard;
import com.peltera.runwithtreadr.data.RandomMessageCard;
import com.peltera.runwithtreadr.data.Run;
import com.peltera.runwithtreadr.data.SharedRunsCard;
import com.peltera.runwithtreadr.data.Spacer;
import com.peltera.runwithtreadr.data.StepsCard;
import com.peltera.runwithtreadr.data.Stretch;
import com.peltera.runwithtreadr.data.Tip;
import com.peltera.runwithtreadr.data.TipsCard;
import com.peltera.runwithtreadr.data.TreadRize;
import com.peltera.runwithtreadr.data.UpgradePremium;
import com.peltera.runwithtreadr.data.User;
import com.peltera.runwithtreadr.data.UserInfoCard;
import com.peltera.runwithtreadr.data.WeeklyStatsCard;
import com.peltera.runwithtreadr.data.YearlyStatsCard;
import com.peltera.runwithtreadr.utils.Constants;
import com.peltera.runwithtreadr.utils.Utils;
import com.peltera.runwithtreadr.viewmodels.ProfileFragmentViewModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ProfileFragment extends Fragment implements MainAdapter.OnMainAdapterListener {

    private final String TAG = "ProfileFragment";
    /**
     * Per-card saved view state, keyed by adapter position, filled through onSaveRecyclerViewState
     * and handed to each new MainAdapter. loadObjects replaces it with a new empty array.
     */
    private SparseArray<Parcelable> stateArray;
    /**
     * The host activity, set in onAttach and cleared in onDetach.
     */
    private OnProfileFragmentListener listener;
    private RecyclerView recyclerView;
    private MainAdapter mainAdapter;
    /**
     * Static, so it outlives any one fragment instance; newInstance resets it to null so that a
     * new fragment starts without the last one's scroll state.
     */
    private static Bundle stateBundle;
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefEditor;
    private View rootView;
    /**
     * Holds the user, the run, tip and stretch lists and the built card list, so that they survive
     * the fragment's view being recreated.
     */
    private ProfileFragmentViewModel viewModel;

    /**
     * Must be implemented by the hosting Context, or onAttach throws.
     */
    public interface OnProfileFragmentListener {
        void onProfilesFragmentInteraction(Uri uri);
        void onPageFullyLoaded();
    }

    //Required empty constructor
    public ProfileFragment() {
    }

    /**
     * Puts every list under a fixed "arg…" key that onCreate reads back; all of them must be
     * Serializable. It also clears the shared static scroll state.
     */
    public static ProfileFragment newInstance(User u, ArrayList<Run> mList, ArrayList<Object> fList, ArrayList<Tip> tList,
                                              ArrayList<Stretch> sList) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putSerializable("argUser", u);
        args.putSerializable("argMyRunList", mList);
        args.putSerializable("argFavRunList", fList);
        args.putSerializable("argTipsList", tList);
        args.putSerializable("argStretchesList", sList);
        fragment.setArguments(args);
        stateBundle = null;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences and editor are static, so all instances of this fragment share them.
        sharedPrefs = getContext().getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();
        viewModel = ViewModelProviders.of(this).get(ProfileFragmentViewModel.class);
        // Shared-element and enter transitions are set only on API 21 and later.
        if (Build.VERSION.SDK_INT >= 21) {
            setSharedElementEnterTransition(TransitionInflater.from(getContext()).inflateTransition(android.R.transition.move));
            setSharedElementReturnTransition(TransitionInflater.from(getContext()).inflateTransition(android.R.transition.move));
            setEnterTransition(TransitionInflater.from(getContext()).inflateTransition(android.R.transition.fade));
        }
        // initialized becomes true only after the first onCreateView, so a retained view model
        // keeps its current user and lists instead of being overwritten from the original
        // arguments.
        if (getArguments() != null && !viewModel.initialized) {
            viewModel.user = (User) getArguments().getSerializable("argUser");
            viewModel.myRunsArrayList = (ArrayList<Run>) getArguments().getSerializable("argMyRunList");
            viewModel.favRunsArrayList = (ArrayList<Object>) getArguments().getSerializable("argFavRunList");
            viewModel.tipsArrayList = (ArrayList<Tip>) getArguments().getSerializable("argTipsList");
            viewModel.stretchesArrayList = (ArrayList<Stretch>) getArguments().getSerializable("argStretchesList");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setup must run before the host is told the page is loaded, because the adapter and list
        // only exist afterwards.
        rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        setup();
        // The listener is never null here, because onAttach throws unless the host implements the
        // interface.
        listener.onPageFullyLoaded();
        viewModel.initialized = true;
        return rootView;
    }

    /**
     * Callback from MainAdapter; it stores a card's state under its adapter position, overwriting
     * any earlier state at that position.
     */
    @Override
    public void onSaveRecyclerViewState(Parcelable parcelable, int position) {
        stateArray.put(position, parcelable);
    }

    @Override
    public void onPause() {
        super.onPause();
        stateBundle = new Bundle();
        // Saves the layout manager's scroll state and the per-card states together, so onResume
        // can restore both.
        stateBundle.putParcelable("layoutManagerState", recyclerView.getLayoutManager().onSaveInstanceState());
        stateBundle.putSparseParcelableArray("stateArray", stateArray);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (stateBundle != null) {
            recyclerView.getLayoutManager().onRestoreInstanceState(stateBundle.getParcelable("layoutManagerState"));
            // Replaces the per-card array with the copy saved in onPause. The adapter built in
            // setup keeps the array it was given.
            stateArray = stateBundle.getSparseParcelableArray("stateArray");
        }
        //Check to see if a run has been updated
        if (sharedPrefs.getBoolean("updateRun", false)) {
            updateCards(sharedPrefs.getString("updateRunId", ""));
            prefEditor.putBoolean("updateRun", false).commit();
            prefEditor.putString("updateRunId", "").commit();
        }
    }

    private void setup() {
        // The card list is built only on the first view creation. Later calls reuse the list kept
        // in the view model, but still create a new adapter for the new RecyclerView.
        if (viewModel.objectArrayList == null) loadObjects();

        mainAdapter = new MainAdapter(getContext(), (MainActivity) getActivity(), viewModel.objectArrayList, this,
                stateArray, Constants.PAGE_PROFILE_FRAGMENT);

        recyclerView = rootView.findViewById(R.id.profile_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setAdapter(mainAdapter);
    }

    /**
     * Builds the card list in a fixed order: the user info card first, then cards that depend on
     * the user's state, then the user's configured cards, then a spacer last.
     */
    private void loadObjects() {
        //Initialize or clear ArrayList
        viewModel.objectArrayList = new ArrayList<>();
        // Starting a new card list discards all saved per-card states, because they are keyed by
        // positions in the old list.
        stateArray = new SparseArray<>(5);
        //Note: Conversion of Integer Strings to Integers
        String[] positionsCardType = sharedPrefs.getString("profileCardTypes", "8,4,5,9,10,16").split(",");

        loadCard(Constants.CARD_USER_INFO);

        //Check if user premium
        if (viewModel.user != null) {
            // A non-premium user gets card type 21. A premium user with no voice selection, either
            // null or an empty string, gets type 29 instead. The two cases exclude each other, so
            // at most one of these cards is added.
            if (!viewModel.user.isPremiumUser())
                loadCard(21);
            else if (viewModel.user.isPremiumUser() && (viewModel.user.getPremiumVoiceSelection() == null ||
                    viewModel.user.getPremiumVoiceSelection().length() < 1))
                loadCard(29);

            //Check if user is eligible for free voice cards
            if (viewModel.user.getFreeVoiceQty() > 0 &&
                    viewModel.user.getFreeVoiceSelections().size() < viewModel.user.getFreeVoiceQty()) {
                loadCard(30);
            }

            if (displayWeight()) loadCard(13);

            //Check for Promo Codes
            if (getPromoCodes().size() > 0) loadCard(20);
        }
        
        for (String position : positionsCardType) {
            // Empty entries are skipped. A stored value of "" splits to a single empty string and
            // adds no cards, and "8,,4" adds only 8 and 4. A non-numeric entry makes parseInt
            // throw NumberFormatException.
            if (!position.equals("")) {
                int cardType = Integer.parseInt(position);
                loadCard(cardType);
            }
        }

        //Spacer at the end of the list
        loadCard(Constants.CARD_SPACER);
    }

    /**
     * Collects the user's promo codes whose isUsed() is false, in list order, and stores them in
     * the view model as well as returning them. With a null user the result is empty.
     */
    private List<PromoCode> getPromoCodes() {
        //Initialize array list of the users uncashed promo codes
        viewModel.promoCodesList = new ArrayList<>();
        if (viewModel.user != null) {
            for (PromoCode pCode : viewModel.user.getPromoCodeList()) {
                if (!pCode.isUsed())
                    viewModel.promoCodesList.add(pCode);
            }
        }
        return viewModel.promoCodesList;
    }

    /**
     * Appends one card object for the given type to the end of viewModel.objectArrayList. A type
     * that matches no case falls to default and adds nothing. Most cards are built from the view
     * model's current user or lists.
     */
    private void loadCard(int cardType) {
        ArrayList<Object> runList;
        switch(cardType) {
            case Constants.CARD_SPACER:
                // The dimension in pixels is truncated to an int by the cast.
                viewModel.objectArrayList.add(new Spacer((int) getResources().getDimension(R.dimen.eight_dp)));
                break;
            case Constants.CARD_USER_INFO:
                viewModel.objectArrayList.add(new UserInfoCard(viewModel.user));
                break;
            case Constants.CARD_UPGRADE_PREMIUM:
                viewModel.objectArrayList.add(new UpgradePremium(viewModel.user));
                break;
            case Constants.CARD_FREE_VOICE_PREMIUM:
                // The second argument is the FreeVoice type that removeVoiceCard checks: 1 for
                // this case and 2 for the referral case.
                viewModel.objectArrayList.add(new FreeVoice(viewModel.user, 1));
                break;
            case Constants.CARD_FREE_VOICE_REFERRAL:
                viewModel.objectArrayList.add(new FreeVoice(viewModel.user, 2));
                break;
            case Constants.CARD_PROMO_CODE:
                viewModel.objectArrayList.add(new PromoCodeCard(viewModel.promoCodesList));
                break;
            case Constants.CARD_STRETCHES_PRE:
                viewModel.objectArrayList.add(new PreStretchesCard(viewModel.stretchesArrayList));
                break;
            case Constants.CARD_STRETCHES_POST:
                viewModel.objectArrayList.add(new PostStretchesCard(viewModel.stretchesArrayList));
                break;
            case Constants.CARD_CALORIES:
                viewModel.objectArrayList.add(new CaloriesCard(viewModel.user));
                break;
            case Constants.CARD_WEEKLY_STATS:
                viewModel.objectArrayList.add(new WeeklyStatsCard(viewModel.user));
                break;
            case Constants.CARD_MONTHLY_STATS:
                viewModel.objectArrayList.add(new MonthlyStatsCard(viewModel.user));
                break;
            case Constants.CARD_YEARLY_STATS:
                viewModel.objectArrayList.add(new YearlyStatsCard(viewModel.user));
                break;
            case Constants.CARD_STEPS:
                viewModel.objectArrayList.add(new StepsCard(viewModel.user));
                break;
            case Constants.CARD_DISTANCE:
                viewModel.objectArrayList.add(new DistanceCard(viewModel.user));
                break;
            case Constants.CARD_HEART_RATE:
                viewModel.objectArrayList.add(new HeartRateCard(viewModel.user));
                break;
            case Constants.CARD_LAST_RUN:
                // The card takes a list of at most one run: the run matching the first entry of
                // the user's run history, looked up in the activity's map of all runs by its id.
                // With an empty history the list stays empty. This case reads the user, so it
                // needs a non-null user.
                runList = new ArrayList<>();
                if (viewModel.user.getRunHistoryList().size() > 0) {
                    runList.add(((MainActivity) getActivity()).getAllRunsHashMap().get(
                            viewModel.user.getRunHistoryList().get(0).getRunId()));
                }
                viewModel.objectArrayList.add(new LastRunCard(viewModel.user, runList));
                break;
            case Constants.CARD_FAV_RUNS:
                viewModel.objectArrayList.add(new FavRunsCard(viewModel.user, viewModel.favRunsArrayList));
                break;
            case Constants.CARD_MY_RUNS:
                viewModel.objectArrayList.add(new MyRunsCard(viewModel.user, viewModel.myRunsArrayList));
                break;
            case Constants.CARD_SHARED_RUNS:
                viewModel.objectArrayList.add(new SharedRunsCard());
                break;
            case Constants.CARD_DEFAULT_RUNS:
                viewModel.objectArrayList.add(new DefaultRunsCard());
                break;
            case Constants.CARD_TIPS:
                viewModel.objectArrayList.add(new TipsCard(viewModel.tipsArrayList));
                break;
            case Constants.CARD_LOST_WEIGHT:
                // Builds the message from string resources and the user's first name: the title is
                // "congratulations" plus "exclamation", and the body is "lost_weight_great_job",
                // the name, "exclamation" and "keep_it_up", joined by single spaces.
                viewModel.objectArrayList.add(new RandomMessageCard(R.drawable.ic_round_clap,
                        getContext().getResources().getString(R.string.congratulations) +
                                getContext().getResources().getString(R.string.exclamation),
                        getContext().getResources().getString(R.string.lost_weight_great_job) + " " +
                                viewModel.user.getFirstName() + getContext().getResources().getString(R.string.exclamation) +
                                " " + getContext().getResources().getString(R.string.keep_it_up)));
                break;
            case Constants.CARD_TREADRIZE:
                viewModel.objectArrayList.add(new TreadRize());
                break;
            default:
                break;
        }
    }

    /**
     * Removes each UpgradePremium card, then rebinds every remaining row so that the adapter's
     * positions stay in step with the list.
     */
    public void removeUpgrade() {
        for (int i = 0; i < viewModel.objectArrayList.size(); i ++) {
            if (viewModel.objectArrayList.get(i) instanceof UpgradePremium) {
                viewModel.objectArrayList.remove(i);
                mainAdapter.notifyItemRemoved(i);
                mainAdapter.notifyItemRangeChanged(0, mainAdapter.getItemCount());
            }
        }
    }

    /**
     * Same removal pattern as removeUpgrade, applied to MyRunsCard entries.
     */
    public void removeMyRuns() {
        for (int i = 0; i < viewModel.objectArrayList.size(); i ++) {
            if (viewModel.objectArrayList.get(i) instanceof MyRunsCard) {
                viewModel.objectArrayList.remove(i);
                mainAdapter.notifyItemRemoved(i);
                mainAdapter.notifyItemRangeChanged(0, mainAdapter.getItemCount());
            }
        }
    }

    /**
     * Same removal pattern as removeUpgrade, applied to FavRunsCard entries.
     */
    public void removeFavRuns() {
        for (int i = 0; i < viewModel.objectArrayList.size(); i ++) {
            if (viewModel.objectArrayList.get(i) instanceof FavRunsCard) {
                viewModel.objectArrayList.remove(i);
                mainAdapter.notifyItemRemoved(i);
                mainAdapter.notifyItemRangeChanged(0, mainAdapter.getItemCount());
            }
        }
    }

    /**
     * selector 1 removes the type-1 card. Any other selector removes the type-2 card once all free
     * voices are used. Otherwise it replaces the type-2 FreeVoice card at that position with a new
     * type-2 card.
     */
    public void removeVoiceCard(int selector, User user) {
        for (int i = 0; i < viewModel.objectArrayList.size(); i ++) {
            if (viewModel.objectArrayList.get(i) instanceof FreeVoice) {
                if (selector == 1) {
                    if (((FreeVoice) viewModel.objectArrayList.get(i)).getFreeVoiceType() == 1) {
                        viewModel.objectArrayList.remove(i);
                        mainAdapter.notifyItemRemoved(i);
                        mainAdapter.notifyItemRangeChanged(0, mainAdapter.getItemCount());
                    }
                } else {
                    // The check uses the user passed in, but any replacement card is built from
                    // viewModel.user.
                    if (user.getFreeVoiceSelections().size() >= user.getFreeVoiceQty()) {
                        if (((FreeVoice) viewModel.objectArrayList.get(i)).getFreeVoiceType() == 2) {
                            viewModel.objectArrayList.remove(i);
                            mainAdapter.notifyItemRemoved(i);
                            mainAdapter.notifyItemRangeChanged(0, mainAdapter.getItemCount());
                        }
                    } else if (((FreeVoice) viewModel.objectArrayList.get(i)).getFreeVoiceType() == 2) {
                        viewModel.objectArrayList.remove(i);
                        // Replacing the card at the same index keeps every other position
                        // unchanged, so notifying that one item is enough.
                        viewModel.objectArrayList.add(i, new FreeVoice(viewModel.user, 2));
                        mainAdapter.notifyItemChanged(i);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the whole card list for the new user and attaches a new adapter. loadObjects also
     * resets the per-card states, so saved card states are lost. Callers that hold the previous
     * adapter from getMainAdapter are left with the old one.
     */
    public void updateFragment(User u) {
        Log.d(TAG, "updateFragment: ");
        viewModel.user = u;
        loadObjects();
        mainAdapter = new MainAdapter(getContext(), (MainActivity) getActivity(), viewModel.objectArrayList, this,
                stateArray, Constants.PAGE_PROFILE_FRAGMENT);
        recyclerView.setAdapter(mainAdapter);
    }

    /**
     * Stores the new user, then swaps each weekly, monthly and yearly stats card for a new one
     * built from that user. Each swap happens in place at the same index, so the list length never
     * changes and the rows can be notified individually after the loop.
     */
    public void updateStatsCards(User u) {
        viewModel.user = u;
        ArrayList<Integer> integerArrayList = new ArrayList<>();
        for (int i = 0; i < viewModel.objectArrayList.size(); i++) {
            if (viewModel.objectArrayList.get(i) instanceof WeeklyStatsCard) {
                viewModel.objectArrayList.remove(viewModel.objectArrayList.get(i));
                viewModel.objectArrayList.add(i, new WeeklyStatsCard(viewModel.user));
                integerArrayList.add(i);
            }
            if (viewModel.objectArrayList.get(i) instanceof MonthlyStatsCard) {
                viewModel.objectArrayList.remove(viewModel.objectArrayList.get(i));
                viewModel.objectArrayList.add(i, new MonthlyStatsCard(viewModel.user));
                integerArrayList.add(i);
            }
            if (viewModel.objectArrayList.get(i) instanceof YearlyStatsCard) {
                viewModel.objectArrayList.remove(viewModel.objectArrayList.get(i));
                viewModel.objectArrayList.add(i, new YearlyStatsCard(viewModel.user));
                integerArrayList.add(i);
            }
        }
        // The positions are collected first and notified only after every swap is done.
        if (integerArrayList.size() > 0) {
            for (int position : integerArrayList) {
                mainAdapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * Writes "animateChart" plus the run id as false before the cards rebind; an empty id gives
     * the bare key "animateChart". The fav-runs and last-run cards are refreshed in every case.
     * The fav-runs and my-runs cards are refreshed again only when the run id appears in the
     * matching list.
     */
    public void updateCards(String updateRunId) {
        prefEditor.putBoolean("animateChart" + updateRunId, false).commit();

        //Fav Runs Cards
        for (int i = 0; i < viewModel.objectArrayList.size(); i ++) {
            if (viewModel.objectArrayList.get(i) instanceof FavRunsCard) {
                mainAdapter.notifyItemChanged(i);
            }
        }

        //Last Run Cards
        for (int i = 0; i < viewModel.objectArrayList.size(); i ++) {
            if (viewModel.objectArrayList.get(i) instanceof LastRunCard) {
                mainAdapter.notifyItemChanged(i);
            }
        }

        prefEditor.putBoolean("animateChart" + updateRunId, false).commit();
        //CHECK if a favourite run has been modified and update accordingly
        for (Run r : (ArrayList<Run>) (ArrayList) viewModel.favRunsArrayList) {
            if (r.getRunId().equals(updateRunId)) {
                //Fav Runs Card
                for (int i = 0; i < viewModel.objectArrayList.size(); i ++) {
                    if (viewModel.objectArrayList.get(i) instanceof FavRunsCard) {
                        mainAdapter.notifyItemChanged(i);
                    }
                }
            }
        }
        //CHECK if my run has been modified and update accordingly
        prefEditor.putBoolean("animateChart" + updateRunId, false).commit();
        // A null myRunsArrayList would throw NullPointerException here, so the constructor
        // argument for it is needed.
        for (Run r : viewModel.myRunsArrayList) {
            if (r.getRunId().equals(updateRunId)) {
                //My Runs Card
                for (int i = 0; i < viewModel.objectArrayList.size(); i ++) {
                    if (viewModel.objectArrayList.get(i) instanceof MyRunsCard) {
                        mainAdapter.notifyItemChanged(i);
                    }
                }
            }
        }
    }

    /**
     * Decides whether the weight card is shown. It returns true only when the weight has not gone
     * up and a stored weight-change deadline is still in the future. A missing deadline, stored as
     * 0, always gives false.
     */
    private boolean displayWeight() {
        //If the weight has just changed, store a timestamp 24 hours ahead as weightChangedDate
        if (sharedPrefs.getBoolean("weightChanged", false)) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.HOUR, 24);
            prefEditor.putLong("weightChangedDate", calendar.getTimeInMillis()).commit();
            prefEditor.putBoolean("weightChanged", false).commit();
        }
        if (viewModel.user != null) {
            // Compares the original and current weight, each converted through Utils.getWeight
            // with this context. If the original value is smaller, the weight went up.
            if (Utils.getWeight(getContext(), viewModel.user.getWeightOriginal()) <
                    Utils.getWeight(getContext(), viewModel.user.getWeight())) {
                //Not important to add card because user GAINED weight
                return false;
            } else {
                //Show the card while weightChangedDate is still in the future
                long weightTimestamp = sharedPrefs.getLong("weightChangedDate", 0);
                if (weightTimestamp != 0) {
                    return Utils.isInFuture(weightTimestamp);
                }
            }
        }
        return false;
    }

    /**
     * Returns the adapter currently attached to the list. updateFragment replaces it, so a caller
     * should fetch it again instead of keeping it.
     */
    public MainAdapter getMainAdapter() {
        return mainAdapter;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException when the host does not implement
        // OnProfileFragmentListener, so later calls to the listener can assume it is set.
        if (context instanceof OnProfileFragmentListener) {
            listener = (OnProfileFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnProfileFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the host activity once the fragment is detached from it.
        listener = null;
    }
}
